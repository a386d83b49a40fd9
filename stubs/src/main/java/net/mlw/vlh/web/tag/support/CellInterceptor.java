// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import javax.servlet.jsp.PageContext;

/**
 * Decides whether a cell of a column group shows its value (e.g. to show a repeated value once).
 */
public interface CellInterceptor {

  /**
   * @param pageContext the page
   * @param groupKey the column's group key
   * @param property the column's property
   * @param value the cell's formatted value
   * @return whether the value is left out of the cell
   */
  boolean isHidden(PageContext pageContext, String groupKey, String property, String value);
}
