// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

/**
 * Marks a list entry that is no row: the row tag stops iterating when it meets one.
 */
public interface Spacer {
}
