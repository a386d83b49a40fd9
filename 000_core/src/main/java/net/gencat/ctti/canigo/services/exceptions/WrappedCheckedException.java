package net.gencat.ctti.canigo.services.exceptions;

/**
 * Unchecked carrier of a checked exception (typically a {@link BusinessException}) together with
 * the details its message is built from.
 */
public class WrappedCheckedException extends SystemException {

  private static final long serialVersionUID = 1L;

  public WrappedCheckedException(Throwable cause, ExceptionDetails details) {
    super(cause, details);
  }
}
