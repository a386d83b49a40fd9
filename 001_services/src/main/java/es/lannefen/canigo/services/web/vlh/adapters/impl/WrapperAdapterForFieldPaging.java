package es.lannefen.canigo.services.web.vlh.adapters.impl;

import es.lannefen.canigo.services.web.vlh.ExtendedValueListInfo;
import es.lannefen.canigo.services.web.vlh.adapters.ValueListAdapterForFieldPaging;
import es.lannefen.canigo.services.web.vlh.helpers.FieldPagingHelper;
import es.lannefen.canigo.services.web.vlh.helpers.impl.FieldPagingHelperImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.jdbc.AbstractJdbcAdapter;
import net.mlw.vlh.adapter.jdbc.objectWrapper.ResultSetDecorator;
import net.mlw.vlh.adapter.jdbc.util.JdbcUtil;
import net.mlw.vlh.adapter.util.ObjectValidator;
import net.mlw.vlh.adapter.util.ObjectWrapper;

/**
 * Implementacion de adapter de VLH que implementa 
 * un {@link ValueListAdapterForFieldPaging} para poder crear adapters que hereden
 * de esta clase sin tener que escribir cuatro metodos.
 */
public class WrapperAdapterForFieldPaging 
    extends AbstractJdbcAdapter 
    implements ValueListAdapterForFieldPaging {
	
    private String _columnName = null;
    /**
     * JDBC columns are numbered from 1, so by default the first column is read. The number is used
     * only when no column name is set.
     */
    private int _columnNumber = 1;
    private ObjectWrapper objectWrapper;
    private boolean wrapResultSet = false;
    private String pagingField;
    private FieldPagingHelper fieldPagingHelper = null;
    private ObjectValidator _validator = null;
    private LoggingService logService;

    
    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public ValueList getValueList(String name, ValueListInfo info) {

        // The log service must be set before use, because every path starts by asking it for a
        // log.
        Log log = this.getLogService().getLog(this.getClass());

        // Every later step and the returned list use the ExtendedValueListInfo rather than the
        // instance passed in.
        if (! (info instanceof ExtendedValueListInfo)) 
            info = new ExtendedValueListInfo(info);
        
        if (log.isDebugEnabled())
            log.debug("getValueList(String, ValueListInfo) - start");

        if (info.getSortingColumn() == null) {// add default sort ordering
            info.setPrimarySortColumn(getDefaultSortColumn());
            info.setPrimarySortDirection(getDefaultSortDirectionInteger());
            if (log.isDebugEnabled()) {
                log.debug("The default sort column '"
                        + getDefaultSortColumn()
                        + "' with direction '"
                        + getDefaultSortDirectionInteger()
                        + "' was  set.");
            }
        }

        // Integer.MAX_VALUE marks an unset page size. It is replaced only when there is no paging
        // field.
        if (this.getPagingField() == null 
                && info.getPagingNumberPer() == Integer.MAX_VALUE) {
            info.setPagingNumberPer(getDefaultNumberPerPage()); 
                    // add default paging number
            if (log.isDebugEnabled()) {
                log.debug("The paging number per page '"
                        + getDefaultNumberPerPage() + "' was  set.");
            }
        }

        ResultSet result = null;
        Connection connection = null;
        PreparedStatement statement = null;
        List origin;

        try {
            // sql, statementBuilder and dataSource come from AbstractJdbcAdapter. The log line
            // below prints the buffer after generate has run on it.
            StringBuffer query = new StringBuffer(sql);

            connection = this.dataSource.getConnection();
            
            // Adapter type bit 2 clear means the result set is paged here, and the flag is also
            // passed to the statement builder. The absolute() and last() calls below need a result
            // set that is not forward-only.
            boolean doSqlPaging = (getAdapterType() & DO_PAGE) != DO_PAGE;

            statement = statementBuilder.generate(connection, query, info.getFilters(), doSqlPaging);
            log.info(query.toString());
            
            result = getResultSet(statement, info);

            /* 
            Obtenemos el número de página del cual queremos obtener 
            datos. 
            */
            int pageNumber = info.getPagingPage();
            int numberPerPage = 
                info.getPagingNumberPer() > 0 ? info.getPagingNumberPer() :
                    getDefaultNumberPerPage();
            
            //Vamos a la página que se nos pide si se tiene que hacer paginación 
            //por sql.            
            if (doSqlPaging && (pageNumber > 1)) {
                int firstRecord = (pageNumber-1) * numberPerPage;
                result.absolute(firstRecord);
            }
            
            
            origin = processResultSet(name, result, 
                    doSqlPaging ? numberPerPage : Integer.MAX_VALUE
                    , info);
            
            /* 
            Obtenemos el número total de informaciones que se han 
            obtenido en el filtro. Si se ha hecho paginación por 
            sql estamos dentro de la página que se pedia por lo que 
            el total de datos se puede recuperar después de recuperar 
            los datos que se pedia. Si no se ha hecho paginación por 
            sql el total es el tamaño de la lista recuperada.
            */
            int totalRows;
            // This overrides any total set while processing. On an empty set last() returns false
            // and getRow() gives 0. Otherwise getRow() is 1-based, so 57 rows give 57. Without SQL
            // paging, the total is the size of the returned list.
            if (doSqlPaging) {
                result.last();
                totalRows = result.getRow();

                info.setTotalNumberOfEntries(totalRows);
            } else {
                info.setTotalNumberOfEntries(origin.size());
            }
            
            return new DefaultListBackedValueList(
                    origin, info);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            JdbcUtil.close(result, statement, connection);
        }

    }

    /**
     * This method is responsible for wrapping the raw results and then storing
     * them in a List instance which will be returned to the caller.
     * 
     * @param result
     *            the ResultSet to iterate through.
     * @param info
     *            the ValueListInfo with the info to extract.
     * @return a List with the converted results.
     * @throws SQLException
     */
    @SuppressWarnings("unchecked")
    public List processResultSet(String name, ResultSet result, 
            int numberPerPage, ValueListInfo info)
    throws SQLException {
        return processResults(name, result, numberPerPage, info);
    }
    
    /**
     * This method is responsible for wrapping the raw results and then
     * storing them in a List instance which will be returned to the caller.
     * 
     * @param result
     *            the ResultSet to iterate through.
     * @return a List with the converted results.
     */
    @SuppressWarnings("unchecked")
    protected List processResults(String name, ResultSet result, 
            int numberPerPage, ValueListInfo info) {

        Log log = this.getLogService().getLog(this.getClass());
        
        // Plain paging needs adapter type bit 2 clear and no paging field. A paging field always
        // selects the helper. With neither, the list is empty and getValueList then sets a total
        // of 0 from its size.
        boolean doPage = ((getAdapterType() & DO_PAGE)==0) && this.getPagingField() == null;
        
        List list = null;
        
        try {
        
            if (doPage) 
                list = this.doPage(result, name, info);
            else if (this.getPagingField() != null ) 
                list = getFieldPagingHelper().doFieldPaging(result, name, info);
            else {
                if (log.isDebugEnabled()) 
                    log.debug("No s'ha pogut recuperar la llista perque no s'ha pogut " +
                    		"determinar elm\u00e9tode per fer-ho.");
                
                list = new ArrayList();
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
     * Método para especificar el nombre de la columna de donde debe obtenerse el dato.
     * 
     * @param columnName
     *            Nombre de la columna.
     * @see #getColumnName()
     */
    public void setColumnName( String columnName ) {
        this._columnName = columnName;
    }

    /**
     * @return the columnName
     * @deprecated property maintenace. Please see {@link #get_columnName()}.
     */
    protected String getColumnName(  ) {
        // Reads the same field as get_columnName. The deprecated getters and the underscore
        // accessors are interchangeable.
        return this._columnName;
    }

    /**
     * Método para especificar el numero de la columna de donde debe obtenerse el dato.
     * 
     * @param columnNumber Numero de la columna.
     * @see #getColumnNumber()
     */
    public void setColumnNumber( int columnNumber ) {
        this._columnNumber = columnNumber;
    }

    /**
     * @return the columnIndex
     * @deprecated property maintenace. Please see {@link #get_columnNumber()}.
     */
    protected int getColumnNumber(  ) {
        return this._columnNumber;
    }

    /**
     * Método para especificar el wrapper para los datos obtenidos de base de datos.
     * 
     * @param wrapper
     *            wrapper para los datos de base de datos.
     * @see #getWrapper()
     */
    public void setWrapper( ObjectWrapper wrapper ) {
        // Sets the same field as setObjectWrapper. Either name configures wrapResult and the field
        // paging helper.
        this.objectWrapper = wrapper;
    }

    /**
     * @return the wrapper
     * @deprecated property maintenace. Please see {@link #getObjectWrapper()}.
     */
    protected ObjectWrapper getWrapper(  ) {
        return this.objectWrapper;
    }

    /**
     * Método para especificar el wrapResultSet para los datos obtenidos de base de datos.
     * True indica que debe recuperarse el ResultSet tal cual ha sido devuelto
     * para el registro, false indica que se debe obtener el objeto corrrespondiente
     * al campo que nos interesa.
     * 
     * @param wrapResultSet
     *            indica si se devuelve el ResultSet tal cual.
     * @see #getWrapper()
     * @see #setColumnName(String)
     * @see #setColumnNumber(int)
     */
    public void setWrapResultSet( boolean wrapResultSet ) {
        this.wrapResultSet = wrapResultSet;
    }

    /**
     * @return wrapResultSet
     * @deprecated property maintenace. Please see {@link #setWrapResultSet(boolean wrapResultSet)}.
     */
    protected boolean getWrapResultSet(  ) {
        return this.wrapResultSet;
    }

    /** {@inheritDoc} */
    public String getPagingField() {
        return pagingField;
    }
    
    /**
     * Especifica el campo por el cual se quiere hacer agrupaci&oacute;n en el paging de datos.
     */
    public void setPagingField(String pagingField) {
        this.pagingField = pagingField;
    }

    /** {@inheritDoc} */
    public LoggingService getLogService() {
        return logService;
    }
    
    /** {@inheritDoc} */
    public void setLogService(LoggingService logService) {
        this.logService = logService;
    }
    
    /**
     * Obtiene el nombre de la columna.
     * @deprecated property maintenance. 
     * Please see {@link #get_columnName()} and {@link #set_columnName(String)}.
    */
    public String get_columnName() {
        return _columnName;
    }
    
    /**
     * Especifica el nombre de la columna de donde obtener el objeto.
     * @deprecated property maintenance. 
     * Please see {@link #get_columnName()} and {@link #set_columnName(String)}.
     */
    public void set_columnName(String nameColumn) {
        _columnName = nameColumn;
    }
    /**
     * Obtiene el número de la columna.
     * @deprecated property maintenance. 
     * Please see {@link #get_columnNumber()} and {@link #set_columnNumber(int)}.
    */
    public int get_columnNumber() {
        return _columnNumber;
    }
    
    /**
     * Especifica el número de la columna de donde obtener el objeto.
     * @deprecated property maintenance. 
     * Please see {@link #get_columnNumber()} and {@link #set_columnNumber(int)}.
     */
    public void set_columnNumber(int _columnNumber) {
        this._columnNumber = _columnNumber;
    }
    
    /**
     * Obtiene el objeto para validar los datos.
     * @deprecated property maintenance. 
     * Please see {@link #get_validator()} and {@link #set_validator(ObjectValidator)}.
    */
    public ObjectValidator get_validator() {
        return _validator;
    }
    
    /**
     * Especifica el objeto para validar los datos.
     * @deprecated property maintenance. 
     * Please see {@link #get_validator()} and {@link #set_validator(ObjectValidator)}.
     */
    public void set_validator(ObjectValidator validator) {
        this._validator = validator;
    }

    public ObjectWrapper getObjectWrapper() {
        return objectWrapper;
    }

    public void setObjectWrapper(ObjectWrapper _wrapper) {
        this.objectWrapper = _wrapper;
    }

    /**
     * Without an injected helper, a new FieldPagingHelperImpl is built on every call. It copies
     * the current wrapper, paging field, wrapResultSet, log service, column name and column
     * number, and is not stored.
     */
    public FieldPagingHelper getFieldPagingHelper() {
        if (this.fieldPagingHelper != null)
            return this.fieldPagingHelper;
        
        FieldPagingHelperImpl aFieldPagingHelper = new FieldPagingHelperImpl();
        
        aFieldPagingHelper.setObjectWrapper(this.getObjectWrapper());
        aFieldPagingHelper.setPagingField(this.getPagingField());
        aFieldPagingHelper.setWrapResultSet(this.getWrapResultSet());
        aFieldPagingHelper.setLogService(this.getLogService());
        aFieldPagingHelper.set_columnName(this.get_columnName());
        aFieldPagingHelper.set_columnNumber(this.get_columnNumber());

        
        return aFieldPagingHelper;
    }

    public void setFieldPagingHelper(FieldPagingHelper fieldPagingHelper) {
        this.fieldPagingHelper = fieldPagingHelper;
    }

    /**
     * If an ObjectWrapper is not null, wrap <code>result</code> and return it.
     * Otherwise just return <code>result</code>. This method is utilized by
     * processResults() to return wrapped results.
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
     * This method executes the PreparedStatement and returns its ResultSet,
     * decorated with the validator if one was set.
     * 
     * @param info
     *            the ValueListInfo instance containing any arguments necessary
     *            to determine the result.
     * @throws SQLException
     *             if an error occurs getting the ResultSet.
     * @return the clean, ready to use ResultSet.
     */
    protected ResultSet getResultSet(
            PreparedStatement statement,
            ValueListInfo info) throws SQLException {        

        // The one validator instance is given this request's info before the result set is
        // decorated with it, so its info is replaced on every call.
        if (_validator == null) {
            return statement.executeQuery();
        } else {
            _validator.setValueListInfo(info);
            return new ResultSetDecorator(statement.executeQuery(), _validator);
        }
    }

    /**
     * This method handles page navigation of lists which are 'page only' enabled.
     * This method assumes that the list has already been 'gotten'. This method
     * deals with advancing through the list to get to the page requested and
     * it deals with enforcing the value of pagingNumberPer.
     * 
     * The method returns a List to be converted to a 
     * DefaultListBackedValueList in getValueList()
     * 
     * @param result
     *            the entire list of results to page through.
     * @param name
     *            the name of the adapter being paged.
     * @param info
     *            the ValueListInfo the necessary paging information.
     * @return the requested page from the entire list of results.
     * @throws SQLException 
     *             if an error occurs in the process.
     */
    @SuppressWarnings("unchecked")
    protected List doPage(ResultSet result, String name, ValueListInfo info) 
            throws SQLException {
    
        Log log = this.getLogService().getLog(this.getClass());
        
        if (log.isDebugEnabled())
        log.debug("getValueList(String adapterName = " + name + 
                ", ValueListInfo info = " + info + ") - Start to paging result set");

        ArrayList list = new ArrayList(info.getPagingNumberPer());
    
        // On an empty result the list stays empty and no total is set here; getValueList sets it
        // afterwards.
        if (result.first()) {
            int pageNumber = info.getPagingPage();
            int numberPerPage = 
                info.getPagingNumberPer() > 0 ? info.getPagingNumberPer() :
                    getDefaultNumberPerPage();
            
            // Example: page 3 at 10 per page gives firstRecord 20, so the cursor moves to row 21.
            if (info.getPagingPage() > 1){
                int firstRecord = (pageNumber-1) * numberPerPage;
                // absolute() is 1-based: move to the first row of the page
                result.absolute(firstRecord + 1);
            }
            
            // Reads the current row before advancing, and stops early once the last row has been
            // taken.
            for (int i = 0; i < numberPerPage; i++) {
                list.add(this.wrapResult(this.getOriginalRecord(result)));
                if (!result.next()) {
                    break;
                }
            }
            
            // Counts all rows, not just this page. doPage runs only with SQL paging on, so
            // getValueList then sets the same total again.
            result.last();
            int totalRows = result.getRow();
            info.setTotalNumberOfEntries(totalRows);
        }
        
        if (log.isDebugEnabled()) 
            log.debug("Sorting finished.");
    
        return list;
    }
    
    /**
     * This method returns the object held in the ResultSet column which was
     * specified by either columnName or columnNumber, or if wrapResultSet is
     * true, just return result which is the current ResultFrom result.
     * 
     * @param result
     *            the ResultSet to extract the object from.
     * @return the object in result at the column specified by columnName or
     *         columnNumber.
     * @throws SQLException
     *             if an SQL error occurs. 
     */
    private Object getOriginalRecord(ResultSet result) throws SQLException {
        // With wrapResultSet, the same ResultSet object is returned for every row. The
        // ObjectWrapper therefore has to read the current row when it is called, because the
        // cursor moves on and the set is closed when getValueList finishes.
        if (this.wrapResultSet) {
            return result;
        } else if ((this._columnName == null)
                || (this._columnName.length() == 0)) {
            return result.getObject(this._columnNumber);
        } else {
            return result.getObject(this._columnName);
        }
    }

}
