// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.util;

import net.mlw.vlh.ValueListInfo;

/**
 * Decides which records of a result belong in the list
 * (see {@link net.mlw.vlh.adapter.jdbc.objectWrapper.ResultSetDecorator}).
 */
public interface ObjectValidator {

  /** @param info the request the records are being read for */
  void setValueListInfo(ValueListInfo info);

  /**
   * @param record the record (for a ResultSet: the ResultSet positioned on the row)
   * @return whether the record belongs in the list
   */
  boolean isAcceptable(Object record);
}
