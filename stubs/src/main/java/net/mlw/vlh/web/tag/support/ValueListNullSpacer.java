// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;

/**
 * The list a table shows when its value names no ValueList: no rows.
 */
public class ValueListNullSpacer implements ValueList, Serializable {

  private static final long serialVersionUID = 1L;

  private final ValueListInfo info = new ValueListInfo();

  public List getList() {
    return Collections.EMPTY_LIST;
  }

  public ValueListInfo getValueListInfo() {
    return info;
  }
}
