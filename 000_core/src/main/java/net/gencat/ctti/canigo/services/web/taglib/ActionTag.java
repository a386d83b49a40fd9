package net.gencat.ctti.canigo.services.web.taglib;

/**
 * Marks the tags that render a control firing an action (button, cancel, ...).
 */
public interface ActionTag {
}
