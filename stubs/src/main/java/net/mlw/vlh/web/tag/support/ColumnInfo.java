// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

/**
 * A column as the header needs it.
 */
public class ColumnInfo {

  private final String title;

  private final String adapterPropertyName;

  private final Integer defaultSort;

  private final String attributes;

  /**
   * @param title the header label
   * @param adapterPropertyName the property the adapter sorts by
   * @param defaultSort the direction a first click sorts in (null: not sortable)
   * @param attributes HTML attributes of the header cell, or null
   */
  public ColumnInfo(String title, String adapterPropertyName, Integer defaultSort, String attributes) {
    this.title = title;
    this.adapterPropertyName = adapterPropertyName;
    this.defaultSort = defaultSort;
    this.attributes = attributes;
  }

  public String getTitle() {
    return title;
  }

  public String getAdapterPropertyName() {
    return adapterPropertyName;
  }

  public Integer getDefaultSort() {
    return defaultSort;
  }

  public String getAttributes() {
    return attributes;
  }
}
