/*
 * Unchecked exception of the web lists services. Its constructors pass straight to
 * SystemException, and the last one builds the ExceptionDetails from the key, arguments, layer and
 * subsystem.
 */
package net.gencat.ctti.canigo.services.web.lists.exception;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.exceptions.SystemException;

/**
 * Failure of the web lists (ValueList) services.
 */
public class WebListsServiceException extends SystemException {

  private static final long serialVersionUID = 1L;

  /**
   * With details but no cause, no base exception is recorded in the details.
   */
  public WebListsServiceException(ExceptionDetails details) {
    super(details);
  }

  public WebListsServiceException(Throwable cause, ExceptionDetails details) {
    super(cause, details);
  }

  public WebListsServiceException(String key, Object[] args, Layer layer, Subsystem subsystem) {
    super(key, args, layer, subsystem);
  }
}
