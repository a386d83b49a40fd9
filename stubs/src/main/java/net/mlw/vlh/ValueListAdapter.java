// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh;

/**
 * Retrieves a named list for the filters, sorting and paging of a ValueListInfo.
 */
public interface ValueListAdapter {

  /**
   * Adapter type bit: set when the adapter returns every row and the caller
   * ({@link net.mlw.vlh.web.mvc.ValueListHandlerHelper}) cuts the requested page; clear when the
   * adapter pages itself.
   */
  int DO_PAGE = 2;

  /**
   * Adapter type bit: set when the caller looks for the focused row in the returned list; clear
   * when the adapter focuses itself.
   */
  int DO_FOCUS = 8;

  /**
   * @param name the list's name
   * @param info filters, sorting and paging; the adapter sets the total number of entries on it
   * @return the rows
   */
  ValueList getValueList(String name, ValueListInfo info);

  /** @return the {@link #DO_PAGE} and {@link #DO_FOCUS} bits */
  int getAdapterType();
}
