// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.util.HtmlUtils;

/**
 * HTML attributes of a row or cell, in the order they were set.
 */
public class Attributes {

  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

  private final Map map = new LinkedHashMap();

  public void setCellAttribute(String name, String value) {
    map.put(name, value);
  }

  /** @return the attributes, name to value (live) */
  public Map getMap() {
    return map;
  }

  public void reset() {
    map.clear();
  }

  /** @return {@code name="value"} pairs separated by spaces, values HTML-escaped */
  public String getCellAttributesAsString() {
    StringBuffer sb = new StringBuffer();
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      sb.append(sb.length() == 0 ? "" : " ").append(entry.getKey()).append("=\"")
          .append(HtmlUtils.htmlEscape(String.valueOf(entry.getValue()))).append('"');
    }
    return sb.toString();
  }

  /** Sets each {@code name="value"} (or single-quoted) pair of an attribute string. */
  public void setCellAttributes(String attributes) {
    Matcher matcher = ATTRIBUTE.matcher(attributes);
    while (matcher.find()) {
      map.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
    }
  }
}
