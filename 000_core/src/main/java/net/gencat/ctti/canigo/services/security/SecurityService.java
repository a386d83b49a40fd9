package net.gencat.ctti.canigo.services.security;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationTrustResolver;
import org.acegisecurity.AuthenticationTrustResolverImpl;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.context.SecurityContextHolder;

/**
 * Answers questions about the current user from Acegi's {@link SecurityContextHolder}.
 */
public class SecurityService {

  private final AuthenticationTrustResolver trustResolver = new AuthenticationTrustResolverImpl();

  /**
   * @param role an authority name, such as "ROLE_ADMIN"
   * @return whether the current user holds that authority; false without an authentication
   */
  public boolean isUserInRole(String role) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    GrantedAuthority[] authorities = authentication == null ? null : authentication.getAuthorities();
    for (int i = 0; authorities != null && i < authorities.length; i++) {
      if (authorities[i].getAuthority().equals(role)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Read permission is not kept per object: every authenticated user may read any object, and
   * nobody else may. Anonymous authentications (Acegi's anonymous token) do not count as
   * authenticated.
   *
   * @param domainObject the object to be read
   * @return whether the current user may read it
   */
  public boolean hasUserReadPermission(Object domainObject) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    return authentication != null && authentication.isAuthenticated() && !trustResolver.isAnonymous(authentication);
  }
}
