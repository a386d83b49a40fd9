// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh;

/**
 * Paging state of a list: the page shown, its size and the totals.
 */
public interface PagingInfo {

  /** @return the 1-based page shown */
  int getPagingPage();

  /** @return rows per page */
  int getPagingNumberPer();

  /** @return rows across all pages */
  int getTotalNumberOfEntries();

  /** @return number of pages */
  int getTotalNumberOfPages();
}
