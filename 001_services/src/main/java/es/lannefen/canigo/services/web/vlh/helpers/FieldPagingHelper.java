package es.lannefen.canigo.services.web.vlh.helpers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.util.ObjectWrapper;

import org.hibernate.ScrollableResults;

/**
 * <es>
 * Define el comportamiento de la paginaci?n por campos a realizar.
 * 
 * A trav?s de la implementaci?n de este interface se proporcionan las 
 * funciones b?sicas de la paginaci?n por campos.
 * 
 * Esta funcionalidad depende de Value List Handler.
 * </es>
 * 
 * <en>
 * Determine the field paging behavior.
 * 
 * The implementation of this interface provide the basic functions 
 * of the field paging.
 * 
 * This functionality depends of Value List Handler.
 * </en>
 */
public interface FieldPagingHelper {
	/**
	 * <es>
	 * Realiza la agrupaci?n de los datos por campo segun la funcionalidad del helper.
	 * </es>
	 * <en>
	 * Create the data list using the field paging.
	 * </en>
	 * @param theResultSet La implementaci?n en el caso de JDBC
	 * @param adapterName El nombre del adaptador al que se delega el proceso
	 * @param theValueListInfo La informaci?n de la value list
	 * @return La lista con lso objetos.
	 * @throws SQLException En caso de recuperar el objeto y este sea un result set y se produzca un error a traba del acceso a los datos.
	 */
	public List doFieldPaging(ResultSet theResultSet, String adapterName, ValueListInfo theValueListInfo) throws SQLException;
	
	/**
	 * <es>
	 * Realiza la agrupaci?n de los datos por campo segun la funcionalidad del helper.
	 * </es>
	 * <en>
	 * Create the data list using the field paging.
	 * </en>
	 * @param theResultSet La implementaci?n en el caso de Hibernate
	 * @param adapterName El nombre del adaptador al que se delega el proceso
	 * @param theValueListInfo La informaci?n de la value list
	 * @return La lista con lso objetos.
	 * @throws SQLException En caso de recuperar el objeto y este sea un result set y se produzca un error a traba del acceso a los datos.
	 */
	public List doFieldPaging(ScrollableResults theResultSet, String adapterName, ValueListInfo theValueListInfo) throws SQLException;
	
	/**
	 * <es>
	 * Colocaci?n del envolvedor utilizado para recorer las propiedades de 
	 * los objetos utilizando el bean bag.
	 * </es>
	 * <en>
	 * Set wrapper used to obtain the object properties using the bean bag.
	 * </en>
	 * @param objectWrapper El valor
	 */
	public void setObjectWrapper(ObjectWrapper objectWrapper);
	
	/**
	 * <es>
	 * Se utilizar? el wrapper al empaquetar el objeto
	 * del result set si se establece a true.
	 * </es>
	 * <en>
	 * Set true to use the wrapper in result set's object
	 * </en>
	 * @param wrapResultSet True para ussar el wrapper.
	 */
	public void setWrapResultSet(boolean wrapResultSet);
	
	/**
	 * <es>
	 * Establece la propiedad por la que se debe hacer la paginaci?n por campo.
	 * </es>
	 * <br/>
	 * <en>
	 * Set the property name that must be used to do the field paging.
	 * </en>
	 * @param pagingField El nombre de la propiedad
	 */
	public void setPagingField(String pagingField);
}
