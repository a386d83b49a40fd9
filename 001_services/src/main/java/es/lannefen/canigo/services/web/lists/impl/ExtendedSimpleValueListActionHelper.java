package es.lannefen.canigo.services.web.lists.impl;

import es.lannefen.canigo.services.web.lists.ExtendedValueListActionHelper;
import es.lannefen.canigo.services.web.utils.StrutsUtils;
import es.lannefen.canigo.services.web.vlh.ExtendedValueListInfo;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.gencat.ctti.canigo.services.web.lists.impl.SimpleValueListActionHelper;
import net.gencat.ctti.canigo.services.web.spring.bind.WebDataBinderFactory;
import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.web.ValueListRequestUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Class that provides an implementation of {@link es.lannefen.canigo.services.web.lists.ExtendedValueListActionHelper} which applies search parameters to the
 * ValueListInfo and executes the search action.
 *
 */
public class ExtendedSimpleValueListActionHelper extends SimpleValueListActionHelper implements ExtendedValueListActionHelper {
    
    /** Total number of entries found by the last search. */
    private Integer resultsCount = null;

    /** The only result of the last search, if it returned exactly one entry. */
    private Object standAloneResult;

    /** Message shown when the search returns an empty list. */
    private String emptyListMessage;

    /** Filter names that are not stored in the session. */
    private String[] excludedParameters = {  "pagingPage", "sortColumn",
                             "sortDirection", "pagingNumberPer" };


    /*
     * (non-Javadoc)
     * 
     * @see es.lannefen.canigo.services.web.lists.ExtendedValueListActionHelper#search(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void search(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) throws WebListsServiceException {
        //call to specific method using listName param property names
        search(mapping, form, request, response, null);
    }

    /**
     * Searches listName, or the configured list when listName is null or empty. Stores the list,
     * total count and single result on this helper.
     */
    public void search(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response, final String listName) throws WebListsServiceException {

        String subReqCode;
        ValueList valueList;
        
        String sReqCode = request.getParameter("reqCode");
        // Removes the first match of getReqCode(), taken as a regular expression, from the
        // "reqCode" parameter. Example: "searchExport" with reqCode "search" gives "Export". With
        // no parameter it is the empty string, so the later read is never null and a normal search
        // runs.
        request.setAttribute("subReqCode",(sReqCode!=null?sReqCode.replaceFirst(getReqCode(),""):""));
        if (getListName(listName) == null) {
            String[] args = new String[] { mapping.getPath() };
            ExceptionDetails exDetails = new ExceptionDetails("openFrame.services.web.lists.noListName", args, Layer.SERVICES,
                    Subsystem.WEB_LISTS_SERVICES);
            throw new WebListsServiceException(exDetails);
        }
        if (getTableId() == null) {
            String[] args = new String[] { mapping.getPath(), getListName(listName) };
            throw new WebListsServiceException("openFrame.services.web.lists.noTableId", args, Layer.SERVICES,
                Subsystem.WEB_LISTS_SERVICES);
        }

        // Creates our own ValueListInfo and get filter values from other ValueListInfo
        ExtendedValueListInfo info = new ExtendedValueListInfo(getValueListHelper().getValueListInfo(request));
        // Filters built for this helper's id are merged over the general ones, so an id-specific
        // value wins when both have the same name.
        ExtendedValueListInfo infoById = new ExtendedValueListInfo(ValueListRequestUtil.buildValueListInfo(request, this.getId()));
        info.getFilters().putAll(infoById.getFilters());

        //set filters map
        Map allFiltersInOne = new HashMap();

        // Precedence rises with each putAll: session filters, then ValueListInfo filters, then the
        // request attribute "valueListFiltersMap". A later source replaces an earlier value with
        // the same key.
        if (request.getSession() != null) {
            Map filtersFromSession = (Map) request.getSession().getAttribute(getTableId());
            if (filtersFromSession != null) {
                if (this.getLogService() != null) {
                    this.getLogService().getLog(this.getClass()).info("Found filters from session: " + filtersFromSession);
                }
                allFiltersInOne.putAll(filtersFromSession);
            }
        } else {
            if (this.getLogService() != null) {
                this.getLogService().getLog(this.getClass()).info(
                        "Filters from session not found! Keeping those from ValueListInfo: " + info.getFilters());
            }
        }
        if (this.getLogService() != null) {
            this.getLogService().getLog(this.getClass()).info("Filters from value list are: " + info.getFilters());
        }
        allFiltersInOne.putAll(info.getFilters());
        if (this.getLogService() != null) {
            this.getLogService().getLog(this.getClass()).info("Current filters are now: " + allFiltersInOne);
        }

        Map wFiltersFromUser = (Map) request.getAttribute("valueListFiltersMap");
        if (wFiltersFromUser != null) {
            allFiltersInOne.putAll(wFiltersFromUser);

            if (this.getLogService() != null) {
                this.getLogService().getLog(this.getClass()).info("After adding filters from user, current filters are now: " + allFiltersInOne);
            }
        }

        info.setFilters(allFiltersInOne);
        // Custom filters are applied after the merge, so they see and can change the final filter
        // map.
        addCustomFilters(info, form, request);

        subReqCode = (String) request.getAttribute("subReqCode");

        // Export and report requests fetch every result on page 1, with a page size of
        // getMaxExportRows().
        if (subReqCode.startsWith("Export")||subReqCode.startsWith("report")){
            info.setGetAllResults(true);
            info.setPagingNumberPer(this.getMaxExportRows());
            info.setPagingPage(1);
            valueList = getValueListHelper().getValueList(getListName(listName), info);
            
            // A maximum of 0 means no limit. The first query's total becomes the page size and the
            // list is fetched again. Example: 250 entries gives one page of 250.
            if (this.getMaxExportRows()==0 && valueList.getValueListInfo().getTotalNumberOfEntries()>0){
                info.setPagingNumberPer(valueList.getValueListInfo().getTotalNumberOfEntries());
                valueList = getValueListHelper().getValueList(getListName(listName), info);
            }
            getValueListHelper().setValueListTo(request, valueList, this.getListAttributeName());            
        }else{
            //retrieves the requested list
            valueList = getValueListHelper().getValueList(getListName(listName), info);
            //  Assign the list bean to listAttributeName
            getValueListHelper().setValueListTo(request, valueList, this.getListAttributeName());

        }

        //  Adds a Message if emptyList config parameter is set
        if (emptyListMessage != null) {

            // The message is added only when the returned page holds no entries.
            if (valueList.getList().isEmpty()) {
                StrutsUtils.buildMessage(this.emptyListMessage, new Object[] {}, request);
            }
        }

        // This is the total across all pages, not the size of the current page.
        this.setResultsCount(new Integer(valueList.getValueListInfo().getTotalNumberOfEntries()));

        //retrieves the requested stand alone result
        if (this.getResultsCount().intValue() == 1 && !valueList.getList().isEmpty()) {
            // One entry in total is taken as the first element of the returned page, when the
            // page holds it. Otherwise the single result from the previous search is cleared.
            this.setStandAloneResult(valueList.getList().get(0));
        } else {
            this.setStandAloneResult(null);
        }

        //store filters in user session if it exists
        if (request.getSession() != null) {

            // A copy, so removing the excluded paging and sort keys leaves the info's filters
            // unchanged and those keys are never restored into later searches.
            final Map toSave = new HashMap(info.getFilters());

            for (int i = 0; i < this.getExcludedParameters().length; i++) {
                toSave.remove(this.getExcludedParameters()[i]);
            }

            if (this.getLogService() != null) {
                this.getLogService().getLog(this.getClass()).info("Saving filters in session " + toSave + " for tableId=" + this.getTableId());
            }

            // Stored under the table id, the same key read at the start, so the next search on
            // this table begins with these filters.
            request.getSession().setAttribute(getTableId(), toSave);
        }

        Map filterParams = (Map) request.getSession().getAttribute(getTableId());



        //create filterBinder in case we need to prepopulate the form
        if (filterParams != null) {

            final SpringBindingActionForm actionForm = (SpringBindingActionForm) form;

            // Prepopulation needs a form target to bind onto.
            if ((form != null) && (actionForm.getTarget() != null)) {

                //we only prepopulate using session filters if filters are to be remembered
                if (isRememberFilters()) {

                    // The binder comes from the web application context and binds the remembered
                    // filters onto the form target under the name "_filters_".
                    final ServletContext servletContext = request.getSession().getServletContext();
                    final WebApplicationContext webApplicationContext = WebApplicationContextUtils
                            .getWebApplicationContext(servletContext);

                    WebDataBinderFactory webDataBinderFactory = (WebDataBinderFactory) webApplicationContext
                            .getBean(SimpleValueListActionHelper.WEB_DATA_BINDER_FACTORY);

                    //create a new instance using webDataBinderFactory
                    final WebDataBinder vlFilterBinder = webDataBinderFactory.getInstance(actionForm.getTarget(), "_filters_");

                    //prepopulate form
                    vlFilterBinder.bind(new MutablePropertyValues(filterParams));
                }
            }
        }

    }

    /**
     * {@inheritDoc}.
     */
    public String getEmptyListMessage() {
        return emptyListMessage;
    }

    /**
     * {@inheritDoc}.
     */
    public void setEmptyListMessage(final String emptyListMessage) {
        this.emptyListMessage = emptyListMessage;
    }

    /**
     * {@inheritDoc}.
     */
    public String[] getExcludedParameters() {
        return excludedParameters;
    }

    /**
     * {@inheritDoc}.
     */
    public void setExcludedParameters(final String[] excludedParameters) {
        this.excludedParameters = excludedParameters;
    }

    /**
     * {@inheritDoc}.
     */
    public Integer getResultsCount() {
        return resultsCount;
    }

    /**
     * Setter for ResultsCount property.
     * @param resultsCount The resultsCount to set.
     */
    protected void setResultsCount(Integer resultsCount) {
        this.resultsCount = resultsCount;
    }

    /**
     * Getter for StandAloneResult property.
     * @return the only result of the last search, or null
     */
    public Object getStandAloneResult() {
        return standAloneResult;
    }

    /**
     * Set the Object to StandAloneResult property.
     * @param standAloneResult
     */
    protected void setStandAloneResult(Object standAloneResult) {
        this.standAloneResult = standAloneResult;
    }

    /**
     * Returns the given list name, or the configured one if it is null or empty.
     * @param listName
     * @return
     */
    protected String getListName(String listName) {
        if ((listName != null) && (listName.length() > 0)) {
            return listName;
        } else {
            return super.getListName();
        }
    }
}
