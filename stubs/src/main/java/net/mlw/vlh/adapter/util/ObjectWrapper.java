// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.util;

/**
 * Turns a raw record of an adapter (an entity, a column value, a ResultSet positioned on a row)
 * into the object the list shows.
 */
public interface ObjectWrapper {

  /**
   * @param record the raw record
   * @return the object to put in the list
   */
  Object getWrappedRecord(Object record);
}
