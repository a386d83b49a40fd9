package es.lannefen.canigo.services.web.struts.menu;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.sf.navigator.menu.MenuComponent;
import net.sf.navigator.menu.PermissionsAdapter;

import org.acegisecurity.Authentication;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContext;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;

/**
 * It holds no fields, so serialization stores no user or role data. Each check reads the current
 * security context.
 */
public class SerializableAcegiPermissionsAdapter implements
        PermissionsAdapter, Serializable {

    /**
     * default serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * returns true if the menu component has no roles or the user has one
     * of the roles specified in it
     * 
     * @param menuComponent
     */
    public boolean isAllowed(MenuComponent menuComponent) {
        // Null roles make the item visible to everyone. An empty string splits into no roles, so
        // nobody sees the item.
        if (menuComponent.getRoles() == null) {
            return true;
        } else {
            // split drops empty tokens and each role is trimmed. "A,,B" and "A, B" check A and B,
            // and "A, " throws IllegalArgumentException on the blank token.
            String[] allowedRolesArray = StringUtils.split(menuComponent.getRoles(), ",");
            for (int i = 0; i < allowedRolesArray.length; i++) {
                if (isUserInRole(allowedRolesArray[i].trim())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Checks if the current user has the given role
     * 
     * @param role
     * @return false if the user has not the given role
     */
    private boolean isUserInRole(String role) {
        if (GenericValidator.isBlankOrNull(role)) {
            throw new IllegalArgumentException(
                    "role should not be blank or null");
        }

        Authentication authentication = getAuthentication();
        // Without an authentication the user holds no role.
        if (authentication == null) {
            return false;
        }
        // contains relies on GrantedAuthorityImpl equality on the authority string, so role names
        // must match exactly, including case.
        List grantedAuthoritiesList = Arrays.asList(
                authentication.getAuthorities());
        GrantedAuthorityImpl grantedAuthorityLookedUp = new GrantedAuthorityImpl(
                role);

        return grantedAuthoritiesList.contains(grantedAuthorityLookedUp);
    }

    /**
     * Gets the authentication information
     * 
     * @return the authentication of the current security context
     */
    private Authentication getAuthentication() {
        // The context is bound to the current thread, so this is only meaningful on the thread
        // handling the request.
        SecurityContext secureContext = SecurityContextHolder.getContext();
        return secureContext.getAuthentication();
    }

}
