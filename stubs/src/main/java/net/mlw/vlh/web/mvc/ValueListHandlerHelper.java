// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.ValueListRequestUtil;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Gets lists from named adapters for web controllers. For an adapter whose type has
 * {@link ValueListAdapter#DO_FOCUS} it looks for the focused row in the returned list, and for one
 * with {@link ValueListAdapter#DO_PAGE} it cuts the requested page from it.
 */
public class ValueListHandlerHelper {

  private Map adapters = new HashMap();

  /**
   * @param name the adapter's name
   * @param info filters, sorting and paging
   * @return the list
   * @throws IllegalArgumentException if no adapter has that name
   */
  public ValueList getValueList(String name, ValueListInfo info) {
    ValueListAdapter adapter = (ValueListAdapter) adapters.get(name);
    if (adapter == null) {
      throw new IllegalArgumentException("No ValueList adapter named '" + name + "'");
    }
    ValueList valueList = adapter.getValueList(name, info);
    int type = adapter.getAdapterType();
    info = valueList.getValueListInfo();
    List list = valueList.getList();
    int numberPer = info.getPagingNumberPer() > 0 ? info.getPagingNumberPer() : Integer.MAX_VALUE;
    if ((type & ValueListAdapter.DO_FOCUS) != 0 && info.isFocusEnabled() && info.isDoFocus()) {
      focus(info, list, numberPer);
    }
    if ((type & ValueListAdapter.DO_PAGE) == 0 || numberPer == Integer.MAX_VALUE) {
      return valueList;
    }
    info.setTotalNumberOfEntries(list.size());
    int from = Math.min((Math.max(info.getPagingPage(), 1) - 1) * numberPer, list.size());
    return new DefaultListBackedValueList(new ArrayList(list.subList(from, Math.min(from + numberPer, list.size()))), info);
  }

  /** Reads the info of a table without id (every request parameter under its own name). */
  public ValueListInfo getValueListInfo(HttpServletRequest request) {
    return ValueListRequestUtil.buildValueListInfo(request, null);
  }

  /** Puts the list on the request under the given name. */
  public void setValueListTo(HttpServletRequest request, ValueList valueList, String name) {
    request.setAttribute(name, valueList);
  }

  /** @param adapters adapter name to ValueListAdapter */
  public void setAdapters(Map adapters) {
    this.adapters = adapters;
  }

  private void focus(ValueListInfo info, List list, int numberPer) {
    info.setFocusStatus(ValueListInfo.FOCUS_NOT_FOUND);
    for (int i = 0; i < list.size(); i++) {
      Object value;
      try {
        value = PropertyUtils.getProperty(list.get(i), info.getFocusProperty());
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot read focus property '" + info.getFocusProperty() + "': " + e);
      }
      if (value != null && value.toString().equals(info.getFocusValue())) {
        info.setFocusedRowNumberInTable(i);
        info.setFocusStatus(ValueListInfo.FOCUS_FOUND);
        if (numberPer != Integer.MAX_VALUE) {
          info.setPagingPage(i / numberPer + 1);
        }
        return;
      }
    }
  }
}
