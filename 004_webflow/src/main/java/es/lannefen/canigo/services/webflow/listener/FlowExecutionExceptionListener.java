package es.lannefen.canigo.services.webflow.listener;

import es.lannefen.canigo.services.webflow.logging.FlowLoggingLevel;
import es.lannefen.canigo.services.webflow.util.StrutsUtils;

import net.gencat.ctti.canigo.services.exceptions.aop.aspectwerkz.ExceptionHandlerAspect;
import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;

import org.springframework.webflow.execution.FlowExecutionException;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;

/**
 * Quan es produeix una excepció al flow, se'n publica la causa a la request
 * i es passa al gestor d'excepcions, si n'hi ha un de configurat.
 */
public class FlowExecutionExceptionListener extends FlowExecutionListenerAdapter {

  /** The logging service. */
  private LoggingService logService;

  /** The exception handler configurer. */
  private ExceptionHandlerAspect exceptionHandlerConfigurer;

  /**
   * {@inheritDoc}
   * 
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#exceptionThrown(org.springframework.webflow.execution.RequestContext,
   *      org.springframework.webflow.execution.FlowExecutionException)
   */
  public void exceptionThrown(RequestContext context, FlowExecutionException exception) {
    // The deepest available cause is used both for the request and for the handler, so the
    // FlowExecutionException wrapper itself is not what they receive.
    Throwable rootCause = exception.getMostSpecificCause();
    // Published before the handler runs, so the cause reaches the request even when no handler is
    // configured or the handler fails.
    StrutsUtils.populateException(context, rootCause);
    // The handler is optional; with none set, only the request publication happens.
    if (this.exceptionHandlerConfigurer != null) {
      try {
        this.exceptionHandlerConfigurer.handleException(rootCause);
      } catch (Throwable e) {
        // Any failure of the handler is swallowed here so it never escapes the listener callback;
        // without a log service it is dropped silently.
        if (this.logService != null) {
          Log log = this.logService.getLog(this.getClass());
          FlowLoggingLevel.ERROR.log(log, "An exception was thrown during exception handling", e);
        }
      }
    }
  }

  /** 
   * Getter for logService.
   * 
   * @return the logService
   */
  public LoggingService getLogService() {
    return logService;
  }

  /** 
   * Setter for logService.
   * 
   * @param logService the logService to set
   */
  public void setLogService(LoggingService logService) {
    this.logService = logService;
  }

  /** 
   * Getter for exceptionHandlerConfigurer.
   * 
   * @return the exceptionHandlerConfigurer
   */
  public ExceptionHandlerAspect getExceptionHandlerConfigurer() {
    return exceptionHandlerConfigurer;
  }

  /** 
   * Setter for exceptionHandlerConfigurer.
   * 
   * @param exceptionHandlerConfigurer the exceptionHandlerConfigurer to set
   */
  public void setExceptionHandlerConfigurer(ExceptionHandlerAspect exceptionHandlerConfigurer) {
    this.exceptionHandlerConfigurer = exceptionHandlerConfigurer;
  }
}
