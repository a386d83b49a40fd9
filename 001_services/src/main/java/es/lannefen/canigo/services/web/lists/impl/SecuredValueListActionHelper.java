package es.lannefen.canigo.services.web.lists.impl;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.security.SecurityService;
import net.gencat.ctti.canigo.services.security.exception.SecurityServiceException;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.gencat.ctti.canigo.services.web.lists.impl.SimpleValueListActionHelper;
import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;
import net.mlw.vlh.ValueListInfo;

import org.apache.struts.action.ActionForm;

/**
* ValueListActionHelper that checks the user's read permission on the form target
* before the list is retrieved.
*
*/
public class SecuredValueListActionHelper extends SimpleValueListActionHelper {
    
    /** SecurityService. */
    private SecurityService securityService = null;

    /**
     * {@inheritDoc}
     *
     * @param info {@link ValueListInfo}.
     * @param form {@link ActionForm}.
     * @param request {@link HttpServletRequest}.
     * @see es.lannefen.canigo.services.web.lists.impl.SimpleValueListActionHelper#addCustomFilters(ValueListInfo, ActionForm, HttpServletRequest)
     */
    public void addCustomFilters(ValueListInfo info, ActionForm form, HttpServletRequest request) {

        // Only SpringBindingActionForm instances with a non-null target are checked. Any other
        // form passes with no check and no filter added.
        if (form instanceof SpringBindingActionForm) {
            final SpringBindingActionForm springBindingActionForm = (SpringBindingActionForm) form;
            Object target = springBindingActionForm.getTarget();
            // securityService must be set whenever a target is present.
            if (target != null && !securityService.hasUserReadPermission(target)) {
                    // The error key is the security exception's package name plus
                    // ".not_read_access". Throwing aborts the list request.
                    ExceptionDetails exD = new ExceptionDetails(SecurityServiceException.class.getPackage().getName() + ".not_read_access");
                    throw new WebListsServiceException(exD);
            }
        }
    }

    /**
     * Gets the securityService.
     * @return The securityService.
     */
    public SecurityService getSecurityService() {
        return securityService;
    }

    /**
     * Sets the securityService.
     * @param securityService The securityService to set.
     */
    public void setSecurityService(SecurityService securityService) {
        this.securityService = securityService;
    }
    
    
}
