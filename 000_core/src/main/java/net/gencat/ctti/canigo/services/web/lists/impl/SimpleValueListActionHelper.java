package net.gencat.ctti.canigo.services.web.lists.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.lists.ValueListActionHelper;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.ValueListRequestUtil;
import net.mlw.vlh.web.mvc.ValueListHandlerHelper;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts list helper: reads the filters, sorting and paging of the table from the request
 * parameters, lets {@link #addCustomFilters} add to them, retrieves the named list through the
 * {@link ValueListHandlerHelper} and puts it on the request under {@link #getListAttributeName()}.
 * Configured as a bean, one per list.
 */
public class SimpleValueListActionHelper implements ValueListActionHelper {

  /** Name of the {@link net.gencat.ctti.canigo.services.web.spring.bind.WebDataBinderFactory} bean. */
  public static final String WEB_DATA_BINDER_FACTORY = "webDataBinderFactory";

  /** Value of the "reqCode" request parameter that runs the search. */
  private String reqCode = "search";

  /** Name of the list (the ValueList adapter) to retrieve. */
  private String listName;

  /** Session key under which the table's filters are kept. */
  private String tableId;

  /** Id of the table's root tag: the suffix of the table's request parameters. */
  private String id;

  /** Request attribute that receives the list. */
  private String listAttributeName;

  /** Most rows an export fetches; 0 means no limit. */
  private int maxExportRows;

  /** Whether the remembered filters fill the search form again. */
  private boolean rememberFilters;

  private ValueListHandlerHelper valueListHelper;

  private LoggingService logService;

  /**
   * {@inheritDoc}
   */
  public void search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws WebListsServiceException {
    ValueListInfo info = ValueListRequestUtil.buildValueListInfo(request, getId());
    addCustomFilters(info, form, request);
    ValueList valueList = getValueListHelper().getValueList(getListName(), info);
    getValueListHelper().setValueListTo(request, valueList, getListAttributeName());
  }

  /**
   * Hook run after the filters are read from the request and before the list is retrieved:
   * subclasses may change the filters or refuse the search by throwing. Does nothing here.
   *
   * @param info the search's filters, sorting and paging
   * @param form the action's form
   * @param request the request
   */
  public void addCustomFilters(ValueListInfo info, ActionForm form, HttpServletRequest request) {
  }

  public String getReqCode() {
    return reqCode;
  }

  public void setReqCode(String reqCode) {
    this.reqCode = reqCode;
  }

  public String getListName() {
    return listName;
  }

  public void setListName(String listName) {
    this.listName = listName;
  }

  public String getTableId() {
    return tableId;
  }

  public void setTableId(String tableId) {
    this.tableId = tableId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getListAttributeName() {
    return listAttributeName;
  }

  public void setListAttributeName(String listAttributeName) {
    this.listAttributeName = listAttributeName;
  }

  public int getMaxExportRows() {
    return maxExportRows;
  }

  public void setMaxExportRows(int maxExportRows) {
    this.maxExportRows = maxExportRows;
  }

  public boolean isRememberFilters() {
    return rememberFilters;
  }

  public void setRememberFilters(boolean rememberFilters) {
    this.rememberFilters = rememberFilters;
  }

  public ValueListHandlerHelper getValueListHelper() {
    return valueListHelper;
  }

  public void setValueListHelper(ValueListHandlerHelper valueListHelper) {
    this.valueListHelper = valueListHelper;
  }

  public LoggingService getLogService() {
    return logService;
  }

  public void setLogService(LoggingService logService) {
    this.logService = logService;
  }
}
