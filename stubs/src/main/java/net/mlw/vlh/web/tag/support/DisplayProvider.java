// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import java.util.Map;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.tag.TableInfo;

/**
 * Renders a table for one output (HTML, or an export that collects the cells): the tags write
 * what each method returns, in this order: header row pre, per column header cell pre, label and
 * post, header row post; then per row: row pre, per column cell pre, emphasised value, cell post,
 * row post.
 */
public interface DisplayProvider {

  /** @return whether the tag bodies are part of the output */
  boolean doesIncludeBodyContent();

  /** @return the output's MIME type */
  String getMimeType();

  String getHeaderRowPreProcess();

  String getHeaderRowPostProcess();

  String getHeaderCellPreProcess(ColumnInfo columnInfo, ValueListInfo info);

  String getHeaderCellPostProcess();

  /**
   * @param columnInfo the column
   * @param tableInfo the table
   * @param info the list's request
   * @param includeParameters parameters the table's links carry (name to String[])
   * @return the header label (null writes nothing)
   */
  String getHeaderLabel(ColumnInfo columnInfo, TableInfo tableInfo, ValueListInfo info, Map includeParameters);

  String getRowPreProcess(Attributes attributes);

  String getRowPostProcess();

  String getCellPreProcess(Attributes attributes);

  String getCellPostProcess();

  /**
   * @param text the cell's text
   * @param emphasisPattern the column's emphasis pattern, or null
   * @param style the configured style prefix
   * @return the text to write
   */
  String emphase(String text, String emphasisPattern, String style);
}
