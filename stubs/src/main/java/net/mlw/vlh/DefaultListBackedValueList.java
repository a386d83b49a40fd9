// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh;

import java.io.Serializable;
import java.util.List;

/**
 * A ValueList over a java.util.List already holding the rows to show.
 */
public class DefaultListBackedValueList implements ValueList, Serializable {

  private static final long serialVersionUID = 1L;

  private final List list;

  private final ValueListInfo info;

  public DefaultListBackedValueList(List list, ValueListInfo info) {
    this.list = list;
    this.info = info;
  }

  public List getList() {
    return list;
  }

  public ValueListInfo getValueListInfo() {
    return info;
  }
}
