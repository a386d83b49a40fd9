package es.lannefen.canigo.services.web.vlh.adapters.impl;

import es.lannefen.canigo.services.web.vlh.adapters.ValueListAdapterForFieldPaging;
import es.lannefen.canigo.services.web.vlh.helpers.FieldPagingHelper;
import es.lannefen.canigo.services.web.vlh.helpers.impl.FieldPagingHelperImpl;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.hibernate3.Hibernate30Adapter;
import net.mlw.vlh.adapter.util.ObjectWrapper;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Implementacion de un {@link ValueListAdapterForFieldPaging} que implementa
 * un Hibernate30Adapter de VLH 2.0 mejorado para hacer paginacion de resultados
 * agrupando la información por un campo.
 */
public class Hibernate30AdapterForFieldPaging 
    extends Hibernate30Adapter 
    implements ValueListAdapterForFieldPaging {


    /**
     * Maximo número de registro a obtener de base de datos. Para evitar 
     * errores de out of memory esta limitado si se espera tener un gran
     * volúmen de datos. Por defecto se permitiran obtener hasta 
     * <code>Integer.MAX_VALUE</code> registros distintos.
     */
    private int maxNumberOfResults = Integer.MAX_VALUE;
    
    /**
     * Mensaje a utilizar en caso de que la consulta obtenga mas registros que 
     * el maximo.
     */
    private String maxNumberOfResultsMessage;

    /** Identificador del campo a utilizar para obtener la agrupacion.*/
    private String pagingField;
    
    private ObjectWrapper objectWrapper;
    private boolean wrapResultSet;
    private FieldPagingHelper fieldPagingHelper;
    /**
     * Must be set before use, because getValueList, processResults and doPage all ask it for a log
     * first.
     */
    private LoggingService logService;
    
    /** {@inheritDoc} */
    @Override
    public ValueList getValueList(String name, ValueListInfo info) {

        Log log = this.getLogService().getLog(this.getClass());
        
        if (log.isDebugEnabled()){
            log.debug("getValueList(String, ValueListInfo) - start");
        }

        if (info.getSortingColumn() == null){//add default sort ordering
            info.setPrimarySortColumn(getDefaultSortColumn());
            info.setPrimarySortDirection(getDefaultSortDirectionInteger());
            if (log.isDebugEnabled()){
                log.debug("The default sort column '" + getDefaultSortColumn() 
                        + "' with direction '" + getDefaultSortDirectionInteger()
                        + "' was  set.");
            } 
        }        
        
        // Integer.MAX_VALUE marks an unset page size. It is replaced only when there is no paging
        // field; with a paging field the value is left as given.
        if (this.getPagingField() == null && info.getPagingNumberPer() == Integer.MAX_VALUE){
            info.setPagingNumberPer(getDefaultNumberPerPage()); //add default paging number
            if (log.isDebugEnabled()){
                log.debug("The paging number per page '" + getDefaultNumberPerPage() 
                        + "' was  set.");
            }
        }
        
        // The session is handed back in the finally block on every exit, including the
        // limit-exceeded path.
        Session session = SessionFactoryUtils.getSession(getSessionFactory(), isAllowCreate());

        // This is called once, before both the count and the data queries, so anything set on the
        // session applies to both.
        this.manageFilters(session);
                
        int numberOfRecords = 0;
        try {
            org.hibernate.Query query = null;
            org.hibernate.ScrollableResults results = null;
            ValueList returnValueList = null;
            List list = null;
            
            // A null count query, a failed count or a non-numeric result leaves numberOfRecords at
            // 0. That passes the limit check for any non-negative limit and turns off the page
            // clamp in doPage.
            Query queryCount = getQueryCount(info, session);
            
            if (queryCount != null){
                List resultCount = null;
                // A failing count is logged and ignored, and the list is still loaded.
                try{
                    resultCount = queryCount.list();
                    
                    // Only the first row is read, and only when it is a Number.
                    if (!resultCount.isEmpty()){
                        Object o = resultCount.get(0);
                        if (o instanceof Number){
                            numberOfRecords = ((Number)o).intValue();
                            this.getLogService().getLog(this.getClass()).info("Resultados de la query=" + numberOfRecords);
                            
                        }
                    }
                }catch(Exception e){
                    this.getLogService().getLog(this.getClass()).error("Error", e);
                }
            }
            
            //Comprobamos no haber superado el maximo de registros que puede obtener
            if (numberOfRecords <= getMaxNumberOfResults()){
            
                //Realizamos la focalización de los resultados.
                boolean doFocus = ((getAdapterType() & DO_FOCUS)==0 )
    					&& info.isFocusEnabled() && info.isDoFocus()
    					&& (getNamedQuery() == null);
                
                // Focus runs only when adapter type bit 8 is clear, the request both enables and
                // asks for focus, and no named query is set.
                if (doFocus) {
        
                    if (log.isDebugEnabled())
                        log.debug("Start to focusing " + "adapterName '" + name
                                + "', ValueListInfo info = " + info + "'");
        
                    query = getQueryForFocus(info, session);
                    results = getScrollableResults(query, info);
        
                    // Rewinds so that doFocusFor scans from the first row.
                    results.beforeFirst();
                    this.doFocusFor(info, results);
                    results.close();
        
                    if (log.isDebugEnabled()) {
                        log.debug("Focusing finished for adapterName '" + name
                                + "', ValueListInfo info '" + info + "'");
                    }
                }
        
                // A new query and result set are built for the page, because focusing has already
                // moved through the previous one.
                query = getQuery(info, session);
                results = getScrollableResults(query, info);
    
                list = this.processResults(results, name, info, numberOfRecords);
                results.close();
                returnValueList = getListBackedValueList(info, list);
        
                if (log.isDebugEnabled())
                    log.debug("Retrieved list was wrapped in valuelist, info" + 
                            "=" + info);
        
                // Returning here still runs the finally block, so the session is released.
                return returnValueList;
            }
                         
        } catch (HibernateException ex) {
            log.error("Error getting data in adapater '" + name + 
                    "' with info = '" + info + "'", ex);
            
            // Hibernate errors are rethrown as Spring data access exceptions. All other errors
            // become a WebListsServiceException with the cannot_get_list key.
            throw SessionFactoryUtils.convertHibernateAccessException(ex);
            
        }catch(Exception ex){
            log.fatal("Fatal error getting data in adapater '" + name + 
                    "' with info = '" + info + "'", ex);
            
            String[] args = new String[] {name, info.toString()};
            
            ExceptionDetails exDetails = new ExceptionDetails(
                "net.opentrends.openframe.services.web.lists.cannot_get_list",
                args, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES
                );
            
            throw new WebListsServiceException(ex, exDetails);
        }finally{
            SessionFactoryUtils.releaseSession(session, getSessionFactory());
        }

        // This is reached only when the count exceeds maxNumberOfResults. The message arguments
        // are, in order: the limit, the adapter name and the request info.
        String[] args = new String[] {String.valueOf(this.getMaxNumberOfResults()), name, info.toString()};
        
        ExceptionDetails exDetails = new ExceptionDetails(
                this.getMaxNumberOfResultsMessage(),
                args, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES
            );
        
        throw new WebListsServiceException(exDetails);                
    }

    public String getPagingField() {
        return pagingField;
    }
    
    public void setPagingField(String pagingField) {
        this.pagingField = pagingField;
    }

    public ObjectWrapper getObjectWrapper() {
        return objectWrapper;
    }

    public void setObjectWrapper(ObjectWrapper objectWrapper) {
        this.objectWrapper = objectWrapper;
    }

    public boolean isWrapResultSet() {
        return wrapResultSet;
    }

    public void setWrapResultSet(boolean wrapResultSet) {
        this.wrapResultSet = wrapResultSet;
    }

    /**
     * Without an injected helper, a new FieldPagingHelperImpl is built on every call. It copies
     * the current wrapper, paging field, wrapResultSet and log service, and is not stored.
     */
    public FieldPagingHelper getFieldPagingHelper() {
        if (this.fieldPagingHelper != null)
            return this.fieldPagingHelper;
        
        FieldPagingHelperImpl aFieldPagingHelper = new FieldPagingHelperImpl();
        
        aFieldPagingHelper.setObjectWrapper(this.getObjectWrapper());
        aFieldPagingHelper.setPagingField(this.getPagingField());
        aFieldPagingHelper.setWrapResultSet(this.isWrapResultSet());
        aFieldPagingHelper.setLogService(this.getLogService());

        
        return aFieldPagingHelper;
    }

    public void setFieldPagingHelper(FieldPagingHelper fieldPagingHelper) {
        this.fieldPagingHelper = fieldPagingHelper;
    }

    public LoggingService getLogService() {
        return logService;
    }
    
    public void setLogService(LoggingService logService) {
        this.logService = logService;
    }

    public int getMaxNumberOfResults() {
        return maxNumberOfResults;
    }

    public void setMaxNumberOfResults(int maxNumberOfResults) {
        this.maxNumberOfResults = maxNumberOfResults;
    }

    public String getMaxNumberOfResultsMessage() {
        return maxNumberOfResultsMessage;
    }

    public void setMaxNumberOfResultsMessage(String maxNumberOfResultsMessage) {
        this.maxNumberOfResultsMessage = maxNumberOfResultsMessage;
    }

    /**
     * This method is responsible for wrapping the raw results and then
     * storing them in a List instance which will be returned to the caller.
     * 
     * @param results
     *            the ScrollableResults to iterate through.
     * @return a List with the converted results.
     */
    @SuppressWarnings("unchecked")
    protected List processResults(ScrollableResults results, String name, 
            ValueListInfo info, int numberOfRecords) {

        Log log = this.getLogService().getLog(this.getClass());
        
        // Plain paging needs adapter type bit 2 clear and no paging field. A paging field always
        // selects field paging, whatever the bit. With neither, every row is returned and the
        // total is the number of rows.
        boolean doPage = ((getAdapterType() & DO_PAGE)==0) && this.getPagingField() == null;
        
        List list = null;
        
        try {
        
            if (doPage) 
                list = this.doPage(results, name, info, numberOfRecords);
            else if (this.getPagingField() != null ) 
                list = getFieldPagingHelper().doFieldPaging(results, name, info);
            else {
                if (log.isDebugEnabled()) 
                    log.debug("Retrieving a list directly from the query.");
                
                list = new ArrayList();
                for (boolean row = results.first(); row; row = results.next()) {
                    Object[] objects = results.get();
                    list.add(this.wrapResult(objects.length != 1 ? objects.clone() : objects[0]));
                }
                info.setTotalNumberOfEntries(list.size());
            }
        } catch (SQLException sqle) {
            // On SQLException the error is logged and rethrown, and getValueList reports it.
            log.error(sqle.getStackTrace(), sqle);
            throw new RuntimeException(sqle);
        }

        return list;
        
    }
    
    /**
     * Método para realizar las operaciones necesarias sobre la sesión 
     * de hibernate antes de cargar los datos. Por defecto no hace nada pero 
     * en clases que hereden de esta clase pueden hacer cosas como añadir filtros.
     * 
     * @param session sesión de hibernate la cual se le aplicaran los valores.
     */
    protected void manageFilters(Session session){
        
    }

    /**
     * This method handles page navigation of lists which are 'page only' enabled.
     * This method assumes that the list has already been 'gotten'. This method
     * deals with advancing through the list to get to the page requested and it
     * deals with enforcing the value of pagingNumberPer.
     * 
     * The method returns a List to be converted to a DefaultListBackedValueList
     * in getValueList()
     * 
     * @param results
     *            the entire list of results to page through.
     * @param name
     *            the name of the adapter being paged.
     * @param info
     *            the ValueListInfo the necessary paging information.
     * @return the requested page from the entire list of results.
     */
    @SuppressWarnings("unchecked")
    protected List doPage(ScrollableResults results, String name, 
            ValueListInfo info, int numberOfRecords) {

        Log log = this.getLogService().getLog(this.getClass());
        
        if (log.isDebugEnabled())
            log.debug("getValueList(String adapterName = " + name + 
                ", ValueListInfo info = " + info + ") - Start to paging result set");

        // Sized to the page size. On the getValueList path an unset Integer.MAX_VALUE has already
        // been replaced, since this runs only without a paging field.
        ArrayList list = new ArrayList(info.getPagingNumberPer());

        if (results.first()) {
            // A non-positive page size falls back to the adapter default.
            int numberPerPage = (info.getPagingNumberPer() > 0) ? 
                    info.getPagingNumberPer() :
                        getDefaultNumberPerPage();
            
            // Clamps the requested page to the last page given by the count, and stores it back so
            // the caller sees the page actually shown.
            int pageNumber = getPageNumber(numberOfRecords,
                    numberPerPage,
                    info.getPagingPage()
                );
            
            info.setPagingPage(pageNumber);
            
            // first() left the cursor on row 0, so a forward scroll of (page - 1) * size lands on
            // the page's first row. Example: page 3 at 10 per page scrolls 20 rows, to row 20, the
            // 21st.
            if (info.getPagingPage() > 1)
                results.scroll((pageNumber - 1) * numberPerPage);
            
            // Without a count, a page past the last row leaves the cursor off the rows and the
            // page is empty.
            for (int i = 0; i < numberPerPage && results.get() != null; i++) {

                // A row with several columns is wrapped as an array of its values. A single-column
                // row is wrapped as that one value.
                Object[] objects = results.get();
                int objectsLength = objects.length;
                if (objectsLength != 1) {
                    ArrayList arrayList = new ArrayList();
                    for (int iCnt=0; iCnt<objectsLength; iCnt++)
                        arrayList.add(objects[iCnt]);
                    
                    list.add(this.wrapResult(arrayList.toArray()));
                } else {
                    list.add(this.wrapResult(results.get(0)));
                }

                if (!results.next())
                    break;
            }
            
            // getRowNumber() is zero-based, so the total is the last row number plus one. Example:
            // 57 rows end on row 56, giving a total of 57.
            results.last();
            info.setTotalNumberOfEntries(results.getRowNumber() 
                    + 1);
            
        }        
        
        if (log.isDebugEnabled()) 
            log.debug("Sorting finished.");

        return list;
    }
 
    /**
     * Obtiene el número de página teniendo en cuenta que hay un número
     * de datos totales, una cantidad de registros por página y una página
     * que intentamos mostrar. 
     * 
     * @param aTotalNumberOfEntries
     *            Número total de registros devueltos para el filtro.
     * @param aNumberPerPage
     *            Cantidad de registros a mandar por página.
     * @param aPageNumber
     *            Página pedida por el usuario.
     * 
     * @return página correspondiente a la página pedida por el usuario
     *         pero teniendo en cuenta el número total de registros para
     *         la página requerida para no sobrepasar la página máxima.
     */
    protected int getPageNumber(int aTotalNumberOfEntries, 
            int aNumberPerPage, int aPageNumber) {
        
        // Without a known total, the requested page is kept as is.
        if (aTotalNumberOfEntries <= 0)
            return aPageNumber;
        
        // Example: 57 entries at 10 per page give ceil(5.7) = 6, so a request for page 9 returns
        // 6.
        double lastPage = Math.ceil(
                (double) aTotalNumberOfEntries
                / (double) aNumberPerPage);
        
        if (aPageNumber > lastPage)
            return (int) lastPage;
        else
            return aPageNumber;
    }
    
    /**
     * If an ObjectWrapper is not null, wrap <code>result</code> and return it.
     * Otherwise just return <code>result</code>. This method is used by
     * {@link #processResults} to wrap results or not.
     * 
     * @param result
     *            The object to check for wrapping.
     * @return A wrapped object if an ObjectWrapper was provided. Otherwise just
     *         returns <code>result</code>.
     */
    protected Object wrapResult(Object result) {
        if (getObjectWrapper() != null) {
            return getObjectWrapper().getWrappedRecord(result);
        }
        
        return result;
    }

    /**
     * This method generates a count query from the associated HQL. Please see
     * the documentation of AbstractHQLAdapter.getHql()
     * for a description of the query, filters, sort order, etc. for the query
     * which is generated here.
     * 
     * @param info
     *            the ValueListInfo instance containing any filters necessary to
     *            refine the search.
     * @param session
     *            the Hibernate session to use in the creation of the Query.
     * @return a new Query to be executed later.
     */
    protected Query getQueryCount(ValueListInfo info, Session session)
        throws ParseException {

        if (getHql() == null){
            return null;
        }
        
        String hql = getHql();

        // The keyword is looked up in upper case, then in lower case. Mixed case such as "Select"
        // is not found, so no count query is built.
        int selectIdx = hql.indexOf("SELECT");
        if (selectIdx == -1){
            selectIdx = hql.indexOf("select");
        }
        int fromIdx = hql.indexOf("FROM");
        if (fromIdx == -1){
            fromIdx = hql.indexOf("from");
        }
       
        // If FROM comes before SELECT, there is no leading projection to count, and null is
        // returned as if SELECT were missing.
        if (selectIdx > fromIdx){
            selectIdx = -1;
        }
        if (selectIdx == -1 || fromIdx == -1)
            return null;

        String palabra = "select";
        // "select" only supplies the keyword length of six characters, so this works for either
        // case. It takes the projection text between the two keywords.
        String entreSelectyFrom = hql.substring(selectIdx+palabra.length(),fromIdx);

        
        String palabra2 = "new";
        // A constructor projection cannot go inside COUNT, so rows are counted with * instead.
        // Only lower-case "new" is recognised. Example: "select new Foo(a.x) from A a" becomes
        // "SELECT COUNT(*) from A a".
        if (entreSelectyFrom.trim().length() >= palabra2.length()
                 && entreSelectyFrom.trim().substring(0, palabra2.length()).equals(palabra2)){
            entreSelectyFrom = "*";
        }
        
        if ("".equals(entreSelectyFrom.trim())){
            return null;
        }
        

        // Everything from FROM onwards is kept, including WHERE, so the count sees the same rows.
        // Example: "select a from A a where a.x = 1" becomes "SELECT COUNT( a ) from A a where a.x
        // = 1".
        String newHQL = "SELECT COUNT("+entreSelectyFrom+") " + hql.substring(fromIdx);
        
        // The request's filters are bound into the count query too, so the count reflects the
        // filtered list.
        return getStatementBuilder().generate(session, new StringBuffer(newHQL), info.getFilters(), is_isRemoveEmptyStrings());
        
    }

    
    
}
