package net.gencat.ctti.canigo.services.web.lists;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Runs the ValueList search of a Struts action and puts the resulting list on the request.
 */
public interface ValueListActionHelper {

  /**
   * Searches the configured list with the filters, sorting and paging of the request.
   *
   * @param mapping the action's mapping
   * @param form the action's form
   * @param request the request, which receives the list
   * @param response the response
   * @throws WebListsServiceException if the list cannot be retrieved
   */
  void search(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws WebListsServiceException;
}
