package net.gencat.ctti.canigo.services.security.exception;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.SystemException;

/**
 * Failure of the security services. Its package name is the prefix of the security message keys
 * (for example "...security.exception.not_read_access").
 */
public class SecurityServiceException extends SystemException {

  private static final long serialVersionUID = 1L;

  public SecurityServiceException(ExceptionDetails details) {
    super(details);
  }
}
