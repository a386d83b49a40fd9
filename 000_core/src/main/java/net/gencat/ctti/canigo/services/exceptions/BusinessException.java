package net.gencat.ctti.canigo.services.exceptions;

/**
 * Checked exception of a business rule, described by its {@link ExceptionDetails}. Callers declare
 * it and Struts/Web Flow turn it into messages (see WrappedCheckedException).
 */
public class BusinessException extends Exception {

  private static final long serialVersionUID = 1L;

  private final ExceptionDetails exceptionDetails;

  public BusinessException(ExceptionDetails details) {
    this(null, details);
  }

  public BusinessException(Throwable cause, ExceptionDetails details) {
    super(details == null ? null : details.getErrorCode(), cause);
    this.exceptionDetails = details;
    if (details != null && cause != null) {
      details.setBaseException(cause);
    }
  }

  public BusinessException(Throwable cause, String message, Object[] args, Layer layer) {
    this(cause, new ExceptionDetails(message, args, layer));
  }

  public ExceptionDetails getExceptionDetails() {
    return exceptionDetails;
  }
}
