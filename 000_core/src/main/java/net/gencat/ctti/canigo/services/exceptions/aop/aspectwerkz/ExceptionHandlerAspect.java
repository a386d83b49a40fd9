package net.gencat.ctti.canigo.services.exceptions.aop.aspectwerkz;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.SystemException;
import net.gencat.ctti.canigo.services.logging.LoggingService;

/**
 * Handles the exceptions given to it by logging them, with their error code when they carry
 * exception details, through the configured logService.
 */
public class ExceptionHandlerAspect {

  private LoggingService logService;

  /**
   * Logs the throwable, with its stack trace, at error level.
   */
  public void handleException(Throwable throwable) {
    ExceptionDetails details = null;
    if (throwable instanceof SystemException) {
      details = ((SystemException) throwable).getExceptionDetails();
    } else if (throwable instanceof BusinessException) {
      details = ((BusinessException) throwable).getExceptionDetails();
    }
    String message = "Exception handled: " + throwable;
    if (details != null) {
      message += " [errorCode=" + details.getErrorCode() + ", layer=" + details.getLayer() + ", subsystem=" + details.getSubsystem() + "]";
    }
    logService.getLog(ExceptionHandlerAspect.class).error(message, throwable);
  }

  public LoggingService getLogService() {
    return logService;
  }

  public void setLogService(LoggingService logService) {
    this.logService = logService;
  }
}
