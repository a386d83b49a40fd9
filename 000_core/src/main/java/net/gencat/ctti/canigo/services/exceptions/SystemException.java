/*
 * Unchecked exception whose message is the error code of its ExceptionDetails. Every constructor
 * funnels into the (cause, details) one, which also records a non-null cause in the details. The
 * string-based constructors first build the details from the code, arguments, layer and subsystem.
 */
package net.gencat.ctti.canigo.services.exceptions;

/**
 * Unchecked exception of a service, described by its {@link ExceptionDetails}.
 */
public class SystemException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final ExceptionDetails exceptionDetails;

  public SystemException() {
    // The cast selects the ExceptionDetails constructor, because a bare null would be ambiguous
    // between it and the String one.
    this((ExceptionDetails) null);
  }

  public SystemException(ExceptionDetails details) {
    this(null, details);
  }

  public SystemException(Throwable cause, ExceptionDetails details) {
    // With null details the message is null too, and getExceptionDetails then returns null.
    super(details == null ? null : details.getErrorCode(), cause);
    this.exceptionDetails = details;
    if (details != null && cause != null) {
      details.setBaseException(cause);
    }
  }

  public SystemException(String message) {
    this(message, null);
  }

  public SystemException(String message, Object[] args) {
    this(message, args, null);
  }

  public SystemException(String message, Object[] args, Layer layer) {
    this(message, args, layer, null);
  }

  public SystemException(String message, Object[] args, Layer layer, Subsystem subsystem) {
    this(null, message, args, layer, subsystem);
  }

  public SystemException(Throwable cause, String message) {
    this(cause, message, null);
  }

  public SystemException(Throwable cause, String message, Object[] args) {
    this(cause, message, args, null);
  }

  public SystemException(Throwable cause, String message, Object[] args, Layer layer) {
    this(cause, message, args, layer, null);
  }

  public SystemException(Throwable cause, String message, Object[] args, Layer layer, Subsystem subsystem) {
    this(cause, new ExceptionDetails(message, args, layer, subsystem));
  }

  public ExceptionDetails getExceptionDetails() {
    return exceptionDetails;
  }
}
