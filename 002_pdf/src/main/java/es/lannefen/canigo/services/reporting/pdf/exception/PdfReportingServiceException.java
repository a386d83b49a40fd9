/*
 * Reporting-service error that adds no state or behaviour of its own; each constructor passes its
 * arguments unchanged to the matching SystemException constructor. The service builds it from
 * ExceptionDetails carrying a message key, an argument array, the SERVICES layer and the
 * REPORTING_SERVICES subsystem, after setting an empty Properties on the details.
 */
package es.lannefen.canigo.services.reporting.pdf.exception;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.exceptions.SystemException;

public class PdfReportingServiceException extends SystemException {

  
  private static final long serialVersionUID = 1L;

  
  
  public PdfReportingServiceException() {
    super();
  }

  /**
   * Used when a barcode fails to render, so the underlying library exception stays attached as the
   * cause.
   */
  public PdfReportingServiceException(Throwable cause, ExceptionDetails details) {
    super(cause, details);
  }

  /**
   * Used for an unknown template name and for a font that cannot be created; no cause is attached.
   */
  public PdfReportingServiceException(ExceptionDetails details) {
    super(details);
  }

  public PdfReportingServiceException(String message) {
    super(message);
  }

  public PdfReportingServiceException(String message, Object[] args) {
    super(message, args);
  }

  public PdfReportingServiceException(String message, Object[] args, Layer layer) {
    super(message, args, layer);
  }

  public PdfReportingServiceException(String message, Object[] args, Layer layer, Subsystem subsystem) {
    super(message, args, layer, subsystem);
  }

  public PdfReportingServiceException(Throwable cause, String message) {
    super(cause, message);
  }

  public PdfReportingServiceException(Throwable cause, String message, Object[] args) {
    super(cause, message, args);
  }

  public PdfReportingServiceException(Throwable cause, String message, Object[] args, Layer layer) {
    super(cause, message, args, layer);
  }

  public PdfReportingServiceException(Throwable cause, String message, Object[] args, Layer layer, Subsystem subsystem) {
    super(cause, message, args, layer, subsystem);
  }
  
  
  
}
