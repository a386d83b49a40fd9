package es.lannefen.canigo.services.web.lists;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.web.lists.ValueListActionHelper;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Extensión del ValueListActionHelper.
 * 
 */
public interface ExtendedValueListActionHelper extends ValueListActionHelper {	
	/**
	 * Ejecuta una reconsulta de un lista existente. Ya debe existir en session, y tiene
	 * que permitir la reconsulta.
	 * @param mapping mapping de la accion
	 * @param form formulario de la accion
	 * @param request peticion
	 * @param response respuesta
	 * @param listName lista a consultar
	 * @throws WebListsServiceException error en la consulta
	 */
	public void search(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response, String listName) throws WebListsServiceException;
	
	/**
	 * Devuelve <code>null</code> si la consulta es normal o los resultado si la consulta es atípica.
	 * Una consulta atípica es una consulta que no trabaja con listas. Ni genera la lista en session.
	 * @return el resultado de la consulta atípica o <code>null</code>
	 */
	public Object getStandAloneResult();
	
	/**
	 * Devuelve el número de registros de la consulta.
	 * @return el número de registros
	 */
	public Integer getResultsCount() ;
} // class
