// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter;

import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;

/**
 * The defaults the Hibernate and JDBC adapters share: sort column and direction, rows per page and
 * the adapter type.
 */
public abstract class AbstractValueListAdapter implements ValueListAdapter {

  private String defaultSortColumn;

  private String defaultSortDirection;

  private int defaultNumberPerPage = 10;

  private int adapterType;

  public String getDefaultSortColumn() {
    return defaultSortColumn;
  }

  public void setDefaultSortColumn(String defaultSortColumn) {
    this.defaultSortColumn = defaultSortColumn;
  }

  /** @param defaultSortDirection "asc" or "desc" */
  public void setDefaultSortDirection(String defaultSortDirection) {
    this.defaultSortDirection = defaultSortDirection;
  }

  /** @return the default direction as {@link ValueListInfo#ASCENDING}/{@link ValueListInfo#DESCENDING}, or null */
  public Integer getDefaultSortDirectionInteger() {
    if ("desc".equalsIgnoreCase(defaultSortDirection)) {
      return ValueListInfo.DESCENDING;
    }
    return "asc".equalsIgnoreCase(defaultSortDirection) ? ValueListInfo.ASCENDING : null;
  }

  /** @return rows per page when the request asks for none (default 10) */
  public int getDefaultNumberPerPage() {
    return defaultNumberPerPage;
  }

  public void setDefaultNumberPerPage(int defaultNumberPerPage) {
    this.defaultNumberPerPage = defaultNumberPerPage;
  }

  public int getAdapterType() {
    return adapterType;
  }

  public void setAdapterType(int adapterType) {
    this.adapterType = adapterType;
  }

  /**
   * Appends the info's sort column and direction as ORDER BY. The column comes from the request:
   * only a plain (dotted) column name goes into the query.
   */
  public static void appendOrderBy(StringBuffer query, ValueListInfo info) {
    String column = info.getSortingColumn();
    if (column != null) {
      if (!column.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
        throw new IllegalArgumentException("Not a sort column: " + column);
      }
      query.append(" order by ").append(column)
          .append(ValueListInfo.DESCENDING.equals(info.getSortingDirection()) ? " desc" : " asc");
    }
  }
}
