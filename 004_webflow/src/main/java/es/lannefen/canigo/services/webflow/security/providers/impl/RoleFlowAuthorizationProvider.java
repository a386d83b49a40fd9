package es.lannefen.canigo.services.webflow.security.providers.impl;

import es.lannefen.canigo.services.webflow.security.providers.FlowAuthorizationProvider;

import org.acegisecurity.Authentication;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.context.SecurityContextHolder;
import org.springframework.util.StringUtils;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.RequestContext;

/**
 * Grants states by role. The roles are given as attributes of the state in the flow definition,
 * each a comma separated list of Acegi authorities:
 * <pre>
 * &lt;view-state id="editCustomer" view="customer"&gt;
 *   &lt;attribute name="accessRoles" value="ROLE_USER,ROLE_ADMIN"/&gt;
 *   &lt;attribute name="editRoles" value="ROLE_ADMIN"/&gt;
 *   ...
 * &lt;/view-state&gt;
 * </pre>
 * A user holding any one of the listed roles is granted. A state without the attribute is open to
 * everybody. The user's roles are the authorities of the authenticated Acegi
 * <code>Authentication</code> in the <code>SecurityContextHolder</code>; with none (or one not
 * authenticated) no listed role is held.
 */
public class RoleFlowAuthorizationProvider implements FlowAuthorizationProvider {

  /** State attribute listing the roles that may enter the state. */
  public static final String ACCESS_ROLES_ATTRIBUTE = "accessRoles";

  /** State attribute listing the roles that may edit what a view state shows. */
  public static final String EDIT_ROLES_ATTRIBUTE = "editRoles";

  /**
   * {@inheritDoc}
   * @see es.lannefen.canigo.services.webflow.security.providers.FlowAuthorizationProvider#hasAccess(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition)
   */
  public boolean hasAccess(RequestContext context, StateDefinition state) {
    return isUserInAnyRole(state.getAttributes().getString(ACCESS_ROLES_ATTRIBUTE));
  }

  /**
   * {@inheritDoc}
   * @see es.lannefen.canigo.services.webflow.security.providers.FlowAuthorizationProvider#canEdit(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition)
   */
  public boolean canEdit(RequestContext context, StateDefinition state) {
    return isUserInAnyRole(state.getAttributes().getString(EDIT_ROLES_ATTRIBUTE));
  }

  /**
   * @param roles comma separated roles, or null or blank for none
   * @return true if no role is listed or the current user holds one of them
   */
  private boolean isUserInAnyRole(String roles) {
    if (!StringUtils.hasText(roles)) {
      return true;
    }
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (authentication == null || !authentication.isAuthenticated() || authentication.getAuthorities() == null) {
      return false;
    }
    String[] required = StringUtils.commaDelimitedListToStringArray(roles);
    GrantedAuthority[] granted = authentication.getAuthorities();
    for (int i = 0; i < required.length; i++) {
      for (int j = 0; j < granted.length; j++) {
        if (required[i].trim().equals(granted[j].getAuthority())) {
          return true;
        }
      }
    }
    return false;
  }
}
