// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.tag.TableInfo;

import org.springframework.web.util.HtmlUtils;

/**
 * Renders the table as HTML rows and cells; the header label of a sortable column is a link to
 * the table's url that sorts by it.
 */
public class HtmlDisplayProvider implements DisplayProvider {

  private String imageHome = "/images";

  public boolean doesIncludeBodyContent() {
    return true;
  }

  public String getMimeType() {
    return "text/html";
  }

  public String getHeaderRowPreProcess() {
    return "\n<tr>";
  }

  public String getHeaderRowPostProcess() {
    return "\n</tr>";
  }

  public String getHeaderCellPreProcess(ColumnInfo columnInfo, ValueListInfo info) {
    return "\n<th" + (columnInfo.getAttributes() == null ? "" : " " + columnInfo.getAttributes()) + ">";
  }

  public String getHeaderCellPostProcess() {
    return "</th>";
  }

  /**
   * A sortable column's title links to the table's url with the include parameters plus
   * pagingPage 1, sortColumn and sortDirection (suffixed with the table id); the direction is
   * the reverse of the current one for the sorted column, the column's default otherwise.
   */
  public String getHeaderLabel(ColumnInfo columnInfo, TableInfo tableInfo, ValueListInfo info, Map includeParameters) {
    if (columnInfo.getDefaultSort() == null) {
      return columnInfo.getTitle();
    }
    Map parameters = new HashMap(includeParameters);
    boolean sorted = info.getSortingColumn() != null && info.getSortingColumn().equals(columnInfo.getAdapterPropertyName());
    parameters.put("pagingPage" + tableInfo.getId(), "1");
    parameters.put("sortColumn" + tableInfo.getId(), columnInfo.getAdapterPropertyName());
    parameters.put("sortDirection" + tableInfo.getId(), !sorted ? columnInfo.getDefaultSort()
        : ValueListInfo.ASCENDING.equals(info.getSortingDirection()) ? ValueListInfo.DESCENDING : ValueListInfo.ASCENDING);
    StringBuffer url = new StringBuffer(tableInfo.getUrl());
    char separator = tableInfo.getUrl().indexOf('?') == -1 ? '?' : '&';
    for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Object[] values = entry.getValue() instanceof Object[] ? (Object[]) entry.getValue() : new Object[] {entry.getValue()};
      for (int i = 0; i < values.length; i++) {
        url.append(separator).append(encode(entry.getKey())).append('=').append(encode(values[i]));
        separator = '&';
      }
    }
    return "<a href=\"" + HtmlUtils.htmlEscape(url.toString()) + "\">" + columnInfo.getTitle() + "</a>";
  }

  public String getRowPreProcess(Attributes attributes) {
    return "\n<tr" + attributesOf(attributes) + ">";
  }

  public String getRowPostProcess() {
    return "\n</tr>";
  }

  public String getCellPreProcess(Attributes attributes) {
    return "\n<td" + attributesOf(attributes) + ">";
  }

  public String getCellPostProcess() {
    return "</td>";
  }

  /** Wraps the text in a span of class {@code <style>emphasis} when the pattern (a regex) is found in it. */
  public String emphase(String text, String emphasisPattern, String style) {
    if (emphasisPattern == null || text == null || !Pattern.compile(emphasisPattern).matcher(text).find()) {
      return text;
    }
    return "<span class=\"" + (style == null ? "" : style) + "emphasis\">" + text + "</span>";
  }

  /** @return the context path followed by the image home (default "/images") */
  public String getImageHome(HttpServletRequest request) {
    return request.getContextPath() + imageHome;
  }

  public void setImageHome(String imageHome) {
    this.imageHome = imageHome;
  }

  private static String attributesOf(Attributes attributes) {
    String text = attributes == null ? "" : attributes.getCellAttributesAsString();
    return text.length() == 0 ? "" : " " + text;
  }

  private static String encode(Object value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }
}
