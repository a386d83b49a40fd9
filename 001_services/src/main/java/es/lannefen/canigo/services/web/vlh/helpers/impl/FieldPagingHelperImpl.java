package es.lannefen.canigo.services.web.vlh.helpers.impl;

import es.lannefen.canigo.services.web.vlh.ExtendedValueListInfo;
import es.lannefen.canigo.services.web.vlh.helpers.FieldPagingHelper;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.util.ObjectWrapper;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.hibernate.ScrollableResults;

/**
 * <es>
 * Implementaci?n pura de la creaci?n de una lista de objetos paginadas por un campo.
 * 
 * Util para listados que deban presentarse en p?ginas agrupados por un mismo
 * concepto.
 * </es>
 * 
 * <en>
 * Plain implementation to create the list of object using the field paging.
 * 
 * Useful to create lists that are paged grouping by a common attribute of the object.
 * </en>
 */
public class FieldPagingHelperImpl implements FieldPagingHelper {

	/**
	 * El servicio de logging
	 */
	private LoggingService logService;

	/**
	 * El campo por el que se pagina
	 */
	private String pagingField;

	/**
	 * True si se envuelve el resultset
	 */
	private boolean wrapResultSet;
	
	/**
	 * El objeto utilizado para envolver los objetos y poder acceder a las propiedades utilizando el bean bag.
	 */
	private ObjectWrapper objectWrapper;
	
	/**
	 * El nombre de la columna
	 */
	private String _columnName;
	
	/**
	 * El n? de la columna
	 */
	private int _columnNumber;
	

	public List doFieldPaging(ResultSet theResultSet, String adapterName, ValueListInfo theValueListInfo) throws SQLException {
		return doFieldPaging((Object) theResultSet, adapterName, theValueListInfo);
	}

	public List doFieldPaging(ScrollableResults theResultSet, String adapterName, ValueListInfo theValueListInfo) throws SQLException {
		return doFieldPaging((Object) theResultSet, adapterName, theValueListInfo);
	}

	/**
	 * Only ResultSet and ScrollableResults are handled; any other object yields an empty list. The
	 * info must be an ExtendedValueListInfo or the cast fails.
	 */
	public List doFieldPaging(Object theResultSet, String adapterName, ValueListInfo theValueListInfo) throws SQLException {
		List list = null;
		if (first(theResultSet)) {
			int pageNumber = theValueListInfo.getPagingPage();
			list = generateList(theResultSet, pageNumber, (ExtendedValueListInfo)theValueListInfo);
			// This must follow generateList, because totalRows leaves the cursor on the last row.
			// getTotalNumberOfPages then starts from that row's value.
			theValueListInfo.setTotalNumberOfEntries(totalRows(theResultSet));
			((ExtendedValueListInfo)theValueListInfo).setTotalNumberOfPages(getTotalNumberOfPages(theResultSet));
			
			//<es>Establecemos el n?mero por p?gina</es>
			//<en>Set the number per page</en>
			if(theValueListInfo.getTotalNumberOfPages() > 1)
			{
				// The guard skips the division when there is exactly one page, or when the count
				// failed (-1). For example, 10 entries over 3 pages gives 9 / 2 = 4.
				theValueListInfo.setPagingNumberPer((theValueListInfo.getTotalNumberOfEntries() - 1) / 
						(theValueListInfo.getTotalNumberOfPages() - 1));
			}
		} else {
			list = new ArrayList(theValueListInfo.getPagingNumberPer());
		}

		return list;
	}

	/**
	 * <es>
	 * Genera la lista a devolver.
	 * </es>
	 * 
	 * <en>
	 * Generate the list to return.
	 * </en>
	 * 
	 * @param theResultSet El result set a procesar
	 * @param pageNumber La p?gina a devolver
	 * @return La lista con todos los objetos.
	 * @throws SQLException S? se produce un error al obteenr el objeto a parir
	 *             del result set
	 */
	protected List generateList(Object theResultSet, int pageNumber, 
			ExtendedValueListInfo theValueListInfo) throws SQLException {

		Log log = getLogService().getLog(this.getClass());

		if (first(theResultSet)) {

			// <es>
			// Obtenemos el obtejo
			// </es>
			// <en>
			// Get the object
			// </en>
			Object obj = wrapResult(getOriginalRecord(theResultSet));

			// This holds the distinct field values in first-seen order. Page N shows the group at
			// index N - 1.
			List ids = new ArrayList();

			Method getter = null;
			try {
				// The getter name is "get" plus the field name with its first letter in upper
				// case; "type" becomes getType(). It is resolved on the first object's class and
				// reused for every row. An empty field name or a mismatched row class fails inside
				// the try block.
				getter = obj.getClass().getMethod(
						new StringBuffer("get").append(
								this.getPagingField().substring(0, 1)
										.toUpperCase()).append(
								this.getPagingField().substring(1))
								.toString(), null);

				Object value = getter.invoke(obj, null);

				MultiMap map = new MultiHashMap();
				map.put(value, obj);
				if (!ids.contains(value)) {
					ids.add(value);
				}

				List list = new ArrayList();

				while (next(theResultSet)) {
					obj = wrapResult(getOriginalRecord(theResultSet));
					
					value = getter.invoke(obj, null);
					
					map.put(value, obj);
					if (!ids.contains(value)) {
						ids.add(value);
					}
				}
				
				//<es>
				//Visualizamos todos los objetos?
				//</es>
				//<en>
				//Get all the objects?
				//</en>
				if (theValueListInfo.isGetAllResults())
				{
					// For values A, A, B, A this returns rows 1, 2, 4, 3 and entry counts [3, 1].
					// Rows come out grouped, not in result-set order.
					theValueListInfo.getEntriesPerPage().clear();
					for (Iterator iter = ids.iterator(); iter.hasNext();) {
						Collection c = (Collection)map.get(iter.next());
						list.addAll(c);
						theValueListInfo.getEntriesPerPage().add(new Integer(c.size()));
					}
					
					theValueListInfo.setPagingFieldName(this.getPagingField());
					theValueListInfo.setPagingFieldValue("All");
				}
				else
				{
					// A page number outside 1 to the number of groups throws here. The catch below
					// turns that into an empty list.
					list.addAll((Collection)map.get(ids.get(pageNumber - 1)));	
					theValueListInfo.setPagingFieldName(this.getPagingField());
					theValueListInfo.setPagingFieldValue(ids.get(pageNumber - 1));
				}
				
				return list;
				
			} catch (Exception e) {
				// Any reflection or lookup failure is only logged, and the method returns an empty
				// list.
				log.error(e);
			}
		}
		return new ArrayList();
	}

	/**
	 * <es>
	 * Devuelve el n? de p?ginas existentes.
	 * </es>
	 * 
	 * <en>
	 * Return the number of existing pages.
	 * </en>
	 * 
	 * @param theResultSet El result set a procesar
	 * @return N? total de p?ginas
	 * @throws SQLException S? se produce un error al obteenr el objeto a parir
	 *             del result set
	 */
	protected int getTotalNumberOfPages(Object theResultSet) throws SQLException {
		Log log = getLogService().getLog(this.getClass());

		Object obj = wrapResult(getOriginalRecord(theResultSet));

		Set ids = new HashSet();

		Method getter = null;
		try {
			getter = obj.getClass().getMethod(
					new StringBuffer("get").append(
							this.getPagingField().substring(0, 1)
									.toUpperCase()).append(
							this.getPagingField().substring(1))
							.toString(), null);

			Object value = getter.invoke(obj, null);

			beforeFirst(theResultSet);
			// The count equals the number of distinct values. The seed value from the last row is
			// always among them. For example, A, A, B, A, C gives 3.
			int page = 1;
			while (next(theResultSet)) {
				ids.add(value);
				obj = wrapResult(getOriginalRecord(theResultSet));
				value = getter.invoke(obj, null);

				if (!ids.contains(value)) {
					page++;
				}
			}

			return page;
		} catch (Exception e) {
			log.error(e);
		}
		// -1 signals that the page count could not be computed.
		return -1;
	}

	public LoggingService getLogService() {
		return logService;
	}

	public void setLogService(LoggingService logService) {
		this.logService = logService;
	}

	/**
	 * <es>
	 * Obtiene el objeto orignal desempaquetando el objeto usando o el indice de
	 * la columna del resultSet o el field name.
	 * </es>
	 * 
	 * <en>
	 * Get the original object unwrapping the object using or the resultSet column index or the field name.
	 * </en>
	 * @param resultSet El resulset
	 * 
	 * @return El objeto
	 * @throws SQLException Excepci?n peor
	 */
	private Object getOriginalRecord(Object resultSet) throws SQLException {
		if (resultSet instanceof ResultSet) {
			if (this.wrapResultSet) {
				return resultSet;
			}
			if (_columnName != null && _columnName.length() > 0) {
				return ((ResultSet)resultSet).getObject(_columnName);
			} else {
				return ((ResultSet)resultSet).getObject(_columnNumber);
			}
		}
		else
			if (resultSet instanceof ScrollableResults)
			{
				// The ScrollableResults path ignores wrapResultSet and the column settings: it
				// takes the row's first element, as the adapter's doPage does.
				return ((ScrollableResults)resultSet).get(0);
			}
		return resultSet;
	}

	/**
	 * <es>
	 * Envuelve el resultado
	 * </es>
	 * 
	 * <en>
	 * Wrap the result
	 * </en>
	 * 
	 * @return El objeto envuelto
	 */
	protected Object wrapResult(Object result) {
		if (this.getObjectWrapper() != null) {
			return this.getObjectWrapper().getWrappedRecord(result);
		}

		return result;
	}
	
	protected boolean first(Object resultSet) throws SQLException{
		if (resultSet instanceof ResultSet)
		{
			return ((ResultSet)resultSet).first();
		}
		else
			if (resultSet instanceof ScrollableResults)
			{
				return ((ScrollableResults)resultSet).first();
			}
		
		return false;
	}
	
	protected void beforeFirst(Object resultSet) throws SQLException{
		if (resultSet instanceof ResultSet)
		{
			((ResultSet)resultSet).beforeFirst();
		}
		else
			if (resultSet instanceof ScrollableResults)
			{
				((ScrollableResults)resultSet).beforeFirst();
			}
	}
	
	protected boolean next(Object resultSet) throws SQLException{
		if (resultSet instanceof ResultSet)
		{
			return ((ResultSet)resultSet).next();
		}
		else
			if (resultSet instanceof ScrollableResults)
			{
				return ((ScrollableResults)resultSet).next();
			}
		return false;
	}
	
	protected int totalRows(Object resultSet) throws SQLException{
		if (resultSet instanceof ResultSet)
		{
			((ResultSet)resultSet).last();
			return ((ResultSet)resultSet).getRow();
		}
		else
			if (resultSet instanceof ScrollableResults)
			{
				((ScrollableResults)resultSet).last();
				// ScrollableResults row numbers start at 0, while JDBC getRow() starts at 1.
				return ((ScrollableResults)resultSet).getRowNumber() + 1;
			}
		
		return -1;
	}

	public String getPagingField() {
		return pagingField;
	}

	public void setPagingField(String pagingField) {
		this.pagingField = pagingField;
	}

	public boolean isWrapResultSet() {
		return wrapResultSet;
	}

	public void setWrapResultSet(boolean wrapResultSet) {
		this.wrapResultSet = wrapResultSet;
	}

	public String get_columnName() {
		return _columnName;
	}

	public void set_columnName(String name) {
		_columnName = name;
	}

	public int get_columnNumber() {
		return _columnNumber;
	}

	public void set_columnNumber(int number) {
		_columnNumber = number;
	}

	public ObjectWrapper getObjectWrapper() {
		return objectWrapper;
	}

	public void setObjectWrapper(ObjectWrapper objectWrapper) {
		this.objectWrapper = objectWrapper;
	}
}
