/*
 * Unchecked exception signalling a message that could not be resolved; SpringI18nServiceImpl
 * raises it when the MessageSource has no message for a key.
 */
package net.gencat.ctti.canigo.services.i18n.exception;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.SystemException;

/**
 * Thrown when a message cannot be resolved.
 */
public class I18nServiceException extends SystemException {

  private static final long serialVersionUID = 1L;

  public I18nServiceException(Throwable cause, ExceptionDetails details) {
    super(cause, details);
  }
}
