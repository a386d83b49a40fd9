package es.lannefen.canigo.services.webflow.lists;

import es.lannefen.canigo.services.web.lists.impl.ExtendedSimpleValueListActionHelper;
import es.lannefen.canigo.services.web.vlh.ExtendedValueListInfo;
import es.lannefen.canigo.services.webflow.util.StrutsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.gencat.ctti.canigo.services.web.spring.bind.WebDataBinderFactory;
import net.mlw.vlh.ValueList;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.webflow.action.FormObjectAccessor;
import org.springframework.webflow.execution.RequestContext;

/**
 * The Web Flow counterpart of {@link ExtendedSimpleValueListActionHelper}, configured with the same
 * properties (listName, tableId, id, listAttributeName, valueListHelper, emptyListMessage,
 * excludedParameters, rememberFilters, maxExportRows, reqCode, logService).
 * <ul>
 * <li>The filters of a search are, by rising precedence: the saved filters (only when asked for),
 * every request parameter under its own name, the parameters named with the table's id as suffix
 * (the suffix removed), and the map in the request scope attribute
 * {@link #VALUE_LIST_FILTERS_MAP}.</li>
 * <li>The list is exposed in the flow's model: in flash scope under listAttributeName, which lasts
 * until the next event, across a redirect.</li>
 * <li>Filters are saved only on demand ({@link #saveCurrentFilters}), in conversation scope under
 * tableId, without the excluded (paging and sorting) parameters.</li>
 * </ul>
 */
public class WebFlowValueListActionHelper extends ExtendedSimpleValueListActionHelper {

  /** Request scope attribute holding a map of filters that a flow action adds to the search. */
  public static final String VALUE_LIST_FILTERS_MAP = "valueListFiltersMap";

  /** Prefix of the request scope attribute (followed by tableId) with the filters of this request's search. */
  public static final String SEARCH_FILTERS_PREFIX = "__valueListSearchFilters__";

  /** Name of the target when saved filters are bound onto the form object. */
  private static final String FILTERS_OBJECT_NAME = "_filters_";

  /** Gives the binder that fills the form object with the saved filters. */
  private WebDataBinderFactory webDataBinderFactory = new WebDataBinderFactory();

  /**
   * Runs the search and puts the list in flash scope under listAttributeName. When the request
   * parameter "reqCode" is reqCode followed by "Export..." or "report...", every result is fetched
   * on one page of at most maxExportRows (0: all). If the list comes back empty and
   * emptyListMessage is set, that message is put in flash scope (see
   * {@link StrutsUtils#buildMessage(String, Object[], RequestContext)}). With useSavedFilters and
   * rememberFilters, the saved filters are also bound onto the current form object.
   *
   * @param context the request context
   * @param useSavedFilters whether the filters saved in conversation scope take part
   * @throws WebListsServiceException if listName or tableId is not configured
   */
  public void search(RequestContext context, boolean useSavedFilters) throws WebListsServiceException {
    if (getListName() == null) {
      throw new WebListsServiceException(new ExceptionDetails("openFrame.services.web.lists.noListName",
          new String[] { context.getActiveFlow().getId() }, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES));
    }
    String tableId = getRequiredTableId(context);

    Map filters = new HashMap();
    Map savedFilters = useSavedFilters ? (Map) context.getConversationScope().get(tableId) : null;
    if (savedFilters != null) {
      logInfo("Found saved filters: " + savedFilters);
      filters.putAll(savedFilters);
    }
    filters.putAll(buildRequestFilters(context));
    logInfo("Current filters are now: " + filters);
    // Kept apart from the info's own copy, which the export settings and the adapter may change.
    context.getRequestScope().put(SEARCH_FILTERS_PREFIX + tableId, filters);

    ExtendedValueListInfo info = new ExtendedValueListInfo(filters);
    String reqCode = context.getRequestParameters().get("reqCode");
    String subReqCode = reqCode != null ? reqCode.replaceFirst(getReqCode(), "") : "";
    ValueList valueList;
    if (subReqCode.startsWith("Export") || subReqCode.startsWith("report")) {
      info.setGetAllResults(true);
      info.setPagingNumberPer(getMaxExportRows());
      info.setPagingPage(1);
      valueList = getValueListHelper().getValueList(getListName(), info);
      if (getMaxExportRows() == 0 && valueList.getValueListInfo().getTotalNumberOfEntries() > 0) {
        info.setPagingNumberPer(valueList.getValueListInfo().getTotalNumberOfEntries());
        valueList = getValueListHelper().getValueList(getListName(), info);
      }
    } else {
      valueList = getValueListHelper().getValueList(getListName(), info);
    }
    context.getFlashScope().put(getListAttributeName(), valueList);

    if (getEmptyListMessage() != null && valueList.getList().isEmpty()) {
      StrutsUtils.buildMessage(getEmptyListMessage(), new Object[] {}, context);
    }

    setResultsCount(new Integer(valueList.getValueListInfo().getTotalNumberOfEntries()));
    setStandAloneResult(getResultsCount().intValue() == 1 ? valueList.getList().get(0) : null);

    if (savedFilters != null && isRememberFilters()) {
      Object formObject = new FormObjectAccessor(context).getCurrentFormObject();
      if (formObject != null) {
        getWebDataBinderFactory().getInstance(formObject, FILTERS_OBJECT_NAME).bind(new MutablePropertyValues(savedFilters));
      }
    }
  }

  /**
   * Saves the current filters in conversation scope under tableId, without the excluded
   * parameters: those of the search run in this request, or else those the request gives (see
   * {@link #search}, without saved filters).
   *
   * @param context the request context
   * @throws WebListsServiceException if tableId is not configured
   */
  public void saveCurrentFilters(RequestContext context) throws WebListsServiceException {
    String tableId = getRequiredTableId(context);
    Map filters = (Map) context.getRequestScope().get(SEARCH_FILTERS_PREFIX + tableId);
    Map toSave = new HashMap(filters != null ? filters : buildRequestFilters(context));
    for (int i = 0; i < getExcludedParameters().length; i++) {
      toSave.remove(getExcludedParameters()[i]);
    }
    logInfo("Saving filters in conversation scope " + toSave + " for tableId=" + tableId);
    context.getConversationScope().put(tableId, toSave);
  }

  /**
   * Removes the filters saved in conversation scope under tableId.
   *
   * @param context the request context
   * @throws WebListsServiceException if tableId is not configured
   */
  public void deleteCurrentFilters(RequestContext context) throws WebListsServiceException {
    context.getConversationScope().remove(getRequiredTableId(context));
  }

  /**
   * @return the request's filters: every request parameter, then those with the id suffix under
   *         the name without it, then the request scope map {@link #VALUE_LIST_FILTERS_MAP}
   */
  protected Map buildRequestFilters(RequestContext context) {
    Map parameters = context.getRequestParameters().asMap();
    Map filters = new HashMap(parameters);
    String suffix = getId();
    if (suffix != null && suffix.length() > 0) {
      for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
        Map.Entry parameter = (Map.Entry) it.next();
        String name = (String) parameter.getKey();
        if (name.endsWith(suffix) && name.length() > suffix.length()) {
          filters.put(name.substring(0, name.length() - suffix.length()), parameter.getValue());
        }
      }
    }
    Map filtersFromUser = (Map) context.getRequestScope().get(VALUE_LIST_FILTERS_MAP);
    if (filtersFromUser != null) {
      filters.putAll(filtersFromUser);
    }
    return filters;
  }

  private String getRequiredTableId(RequestContext context) {
    if (getTableId() == null) {
      throw new WebListsServiceException("openFrame.services.web.lists.noTableId", new String[] { context.getActiveFlow().getId(),
          getListName() }, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES);
    }
    return getTableId();
  }

  private void logInfo(String message) {
    if (getLogService() != null) {
      getLogService().getLog(this.getClass()).info(message);
    }
  }

  public WebDataBinderFactory getWebDataBinderFactory() {
    return webDataBinderFactory;
  }

  public void setWebDataBinderFactory(WebDataBinderFactory webDataBinderFactory) {
    this.webDataBinderFactory = webDataBinderFactory;
  }
}
