// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a list is asked for: the filters map, which also holds the sorting, paging and focus
 * settings under the request keys "sortColumn", "sortDirection", "pagingPage", "pagingNumberPer",
 * "doFocus", "focusProperty" and "focusValue" (values as the request gives them: strings); and
 * what the adapter found: the total number of entries and the focus result.
 */
public class ValueListInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /** Sort direction ascending. */
  public static final Integer ASCENDING = new Integer(1);

  /** Sort direction descending. */
  public static final Integer DESCENDING = new Integer(-1);

  /** Focus status: no focus was looked for. */
  public static final int FOCUS_NONE = 0;

  /** Focus status: the focused row was found. */
  public static final int FOCUS_FOUND = 1;

  /** Focus status: no row has the focus value. */
  public static final int FOCUS_NOT_FOUND = 2;

  private static final String SORT_COLUMN = "sortColumn";
  private static final String SORT_DIRECTION = "sortDirection";
  private static final String PAGING_PAGE = "pagingPage";
  private static final String PAGING_NUMBER_PER = "pagingNumberPer";
  private static final String DO_FOCUS = "doFocus";
  private static final String FOCUS_PROPERTY = "focusProperty";
  private static final String FOCUS_VALUE = "focusValue";

  private Map filters = new HashMap();

  private int totalNumberOfEntries;

  private int focusStatus = FOCUS_NONE;

  private int focusedRowNumberInTable = -1;

  public ValueListInfo() {
  }

  /**
   * @param parameters request parameters (name without the table suffix to value), copied into
   *          the filters
   */
  public ValueListInfo(Map parameters) {
    filters.putAll(parameters);
  }

  public ValueListInfo(String primaryColumn, Integer primaryDirection) {
    setPrimarySortColumn(primaryColumn);
    setPrimarySortDirection(primaryDirection);
  }

  public ValueListInfo(String primaryColumn, Integer primaryDirection, Map filters) {
    this(filters);
    setPrimarySortColumn(primaryColumn);
    setPrimarySortDirection(primaryDirection);
  }

  public Map getFilters() {
    return filters;
  }

  public void setFilters(Map filters) {
    this.filters = filters == null ? new HashMap() : filters;
  }

  public String getSortingColumn() {
    return getString(SORT_COLUMN);
  }

  public void setPrimarySortColumn(String column) {
    put(SORT_COLUMN, column);
  }

  /** @return {@link #ASCENDING}, {@link #DESCENDING} or null; "asc"/"desc" are read too */
  public Integer getSortingDirection() {
    String direction = getString(SORT_DIRECTION);
    if ("1".equals(direction) || "asc".equalsIgnoreCase(direction)) {
      return ASCENDING;
    }
    if ("-1".equals(direction) || "desc".equalsIgnoreCase(direction)) {
      return DESCENDING;
    }
    return null;
  }

  public void setPrimarySortDirection(Integer direction) {
    put(SORT_DIRECTION, direction);
  }

  /** @return the 1-based page asked for, 1 when none */
  public int getPagingPage() {
    return getInt(PAGING_PAGE, 1);
  }

  public void setPagingPage(int page) {
    put(PAGING_PAGE, new Integer(page));
  }

  /** @return rows per page; Integer.MAX_VALUE when none was asked for */
  public int getPagingNumberPer() {
    return getInt(PAGING_NUMBER_PER, Integer.MAX_VALUE);
  }

  public void setPagingNumberPer(int numberPer) {
    put(PAGING_NUMBER_PER, new Integer(numberPer));
  }

  public int getTotalNumberOfEntries() {
    return totalNumberOfEntries;
  }

  public void setTotalNumberOfEntries(int totalNumberOfEntries) {
    this.totalNumberOfEntries = totalNumberOfEntries;
  }

  /** @return pages needed for the total at the page size (1 for an unpaged non-empty list) */
  public int getTotalNumberOfPages() {
    int numberPer = getPagingNumberPer();
    if (totalNumberOfEntries <= 0) {
      return 0;
    }
    if (numberPer <= 0 || numberPer == Integer.MAX_VALUE) {
      return 1;
    }
    return (totalNumberOfEntries + numberPer - 1) / numberPer;
  }

  /** @return whether a focus property and value are given */
  public boolean isFocusEnabled() {
    return getFocusProperty() != null && getFocusValue() != null;
  }

  /** @return the "doFocus" setting, true when absent */
  public boolean isDoFocus() {
    String doFocus = getString(DO_FOCUS);
    return doFocus == null || Boolean.valueOf(doFocus).booleanValue();
  }

  public void setDoFocus(boolean doFocus) {
    put(DO_FOCUS, String.valueOf(doFocus));
  }

  /** @return whether the next request (a sort link) should focus again: the focused row was found */
  public boolean isDoFocusAgain() {
    return focusStatus == FOCUS_FOUND;
  }

  public String getFocusProperty() {
    return getString(FOCUS_PROPERTY);
  }

  public void setFocusProperty(String focusProperty) {
    put(FOCUS_PROPERTY, focusProperty);
  }

  public String getFocusValue() {
    return getString(FOCUS_VALUE);
  }

  public void setFocusValue(String focusValue) {
    put(FOCUS_VALUE, focusValue);
  }

  /** @return {@link #FOCUS_NONE}, {@link #FOCUS_FOUND} or {@link #FOCUS_NOT_FOUND} */
  public int getFocusStatus() {
    return focusStatus;
  }

  public void setFocusStatus(int focusStatus) {
    this.focusStatus = focusStatus;
  }

  /** @return 0-based index of the focused row in the whole list, -1 when none */
  public int getFocusedRowNumberInTable() {
    return focusedRowNumberInTable;
  }

  public void setFocusedRowNumberInTable(int focusedRowNumberInTable) {
    this.focusedRowNumberInTable = focusedRowNumberInTable;
  }

  public String toString() {
    return "ValueListInfo[filters=" + filters + ", totalNumberOfEntries=" + totalNumberOfEntries + "]";
  }

  private void put(String key, Object value) {
    if (value == null) {
      filters.remove(key);
    } else {
      filters.put(key, value.toString());
    }
  }

  /** A multi-valued parameter (String[]) gives its first value; blank counts as absent. */
  private String getString(String key) {
    Object value = filters.get(key);
    if (value instanceof String[]) {
      value = ((String[]) value).length == 0 ? null : ((String[]) value)[0];
    }
    if (value == null || value.toString().trim().length() == 0) {
      return null;
    }
    return value.toString();
  }

  /** An absent or non-numeric value gives {@code absent}. */
  private int getInt(String key, int absent) {
    String value = getString(key);
    try {
      return value == null ? absent : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return absent;
    }
  }
}
