// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mlw.vlh.ValueListInfo;

/**
 * Reads a table's filters, sorting, paging and focus from the request.
 */
public final class ValueListRequestUtil {

  private ValueListRequestUtil() {
  }

  /**
   * @param request the request
   * @param id the table's id: its parameters are named {@code <name><id>} (e.g. "pagingPagelist1");
   *          null or empty takes every parameter under its own name
   * @return an info whose filters hold each such parameter under {@code <name>}: a String, or a
   *         String[] when it has several values
   */
  public static ValueListInfo buildValueListInfo(HttpServletRequest request, String id) {
    String suffix = id == null ? "" : id;
    Map parameters = new HashMap();
    for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
      String name = (String) names.nextElement();
      if (name.endsWith(suffix) && name.length() > suffix.length()) {
        String[] values = request.getParameterValues(name);
        parameters.put(name.substring(0, name.length() - suffix.length()), values.length == 1 ? (Object) values[0] : values);
      }
    }
    return new ValueListInfo(parameters);
  }
}
