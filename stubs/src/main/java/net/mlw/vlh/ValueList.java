// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh;

import java.util.List;

/**
 * One page of a list (or the whole list) with the information it was retrieved with.
 */
public interface ValueList {

  /** @return the rows */
  List getList();

  /** @return the filters, sorting, paging and focus the rows were retrieved with, and the total */
  ValueListInfo getValueListInfo();
}
