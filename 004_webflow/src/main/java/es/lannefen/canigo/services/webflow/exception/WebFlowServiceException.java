package es.lannefen.canigo.services.webflow.exception;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.SystemException;

/**
 * Unchecked exception of the Web Flow services. The message key of its details is built from this
 * package name (e.g. <code>es.lannefen.canigo.services.webflow.exception.invalidExternalContext</code>)
 * and the failure that caused it travels as the details' base exception.
 */
public class WebFlowServiceException extends SystemException {

  private static final long serialVersionUID = 1L;

  /**
   * @param details message key, arguments and base exception of the failure
   */
  public WebFlowServiceException(ExceptionDetails details) {
    super(details);
  }
}
