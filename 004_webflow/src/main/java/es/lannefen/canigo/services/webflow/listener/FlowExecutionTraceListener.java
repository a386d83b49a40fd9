/*
 * Writes one log line per Spring Web Flow lifecycle callback: request start and end, an event
 * being signalled, a flow pausing or resuming, a flow or subflow starting or ending, and a state
 * being entered. Each callback builds its message text and passes it to the private log method.
 * That method asks logService for a Log bound to this class and writes at loggingLevel, which is
 * DEBUG unless setLogLevel changes it. afterPropertiesSet must run after logService is set,
 * because log uses the service without checking it.
 */
package es.lannefen.canigo.services.webflow.listener;

import es.lannefen.canigo.services.webflow.logging.FlowLoggingLevel;

import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.webflow.core.collection.MutableAttributeMap;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ViewSelection;

/**
 * Clase para registrar los eventos de entrada, salida o cambio de estado
 * dentro de un flujo en el log de la aplicacion.
 */
public class FlowExecutionTraceListener extends FlowExecutionListenerAdapter implements InitializingBean {

  /** The log service. */
  private LoggingService logService;

  /** The log level. */
  private String logLevel;

  /** The logging level. */
  private FlowLoggingLevel loggingLevel = FlowLoggingLevel.DEBUG;

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#eventSignaled(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.execution.Event)
   */
  public void eventSignaled(RequestContext context, Event event) {
    // The flow id comes from the active flow, so an event raised inside a subflow is reported
    // under the subflow's id. For example, event "submit" in flow "order" gives "S'ha produït
    // l'event [submit] al flow [order]".
    StringBuffer msg = new StringBuffer();
    msg.append("S'ha produït l'event [");
    msg.append(event.getId());
    msg.append("] al flow [");
    msg.append(context.getActiveFlow().getId());
    msg.append("]");
    log(msg.toString());
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#paused(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.execution.ViewSelection)
   */
  public void paused(RequestContext context, ViewSelection selectedView) {
    // Only the flow id is logged; the selected view is not included in the message.
    StringBuffer msg = new StringBuffer();
    msg.append("S'ha pausat el flow [");
    msg.append(context.getActiveFlow().getId());
    msg.append("]");
    log(msg.toString());
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#resumed(org.springframework.webflow.execution.RequestContext)
   */
  public void resumed(RequestContext context) {
    StringBuffer msg = new StringBuffer();
    msg.append("S'ha reactivat el flow [");
    msg.append(context.getActiveFlow().getId());
    msg.append("]");
    log(msg.toString());
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#sessionEnding(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.execution.FlowSession, org.springframework.webflow.core.collection.MutableAttributeMap)
   */
  public void sessionEnding(RequestContext context, FlowSession session, MutableAttributeMap output) {
    StringBuffer msg = new StringBuffer();
    msg.append("Ha finalitzat el ");
    // A root session is logged as "flow" and any nested session as "subflow", so the two can be
    // told apart in the log.
    msg.append((session.isRoot()) ? "flow" : "subflow");
    msg.append(" [");
    msg.append(session.getDefinition().getId());
    msg.append("] ");
    msg.append("al end-state [");
    // The state named here is the one the context reports as current while the session ends; the
    // message labels it as the end-state.
    msg.append(context.getCurrentState().getId());
    msg.append("]");
    log(msg.toString());
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#sessionStarted(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.execution.FlowSession)
   */
  public void sessionStarted(RequestContext context, FlowSession session) {
    StringBuffer msg = new StringBuffer();
    msg.append("S'ha iniciat el flow [");
    msg.append(session.getDefinition().getId());
    msg.append("]");
    // The parent id is added only for non-root sessions, since only a subflow has a parent session
    // to report. For example, flow "address" started from "order" gives "S'ha iniciat el flow
    // [address] com a subflow de [order]".
    if (!session.isRoot()) {
      msg.append(" com a subflow de [");
      msg.append(session.getParent().getDefinition().getId());
      msg.append("]");
    }
    log(msg.toString());
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#stateEntered(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition, org.springframework.webflow.definition.StateDefinition)
   */
  public void stateEntered(RequestContext context, StateDefinition previousState, StateDefinition newState) {
    StringBuffer msg = new StringBuffer();
    msg.append("Entrant a l'estat [");
    msg.append(newState.getId());
    msg.append("]");
    msg.append(" del flow [");
    msg.append(context.getActiveFlow().getId());
    msg.append("]");
    log(msg.toString());
  }

  /**
   * The request start and end lines carry no flow id; they mark the boundaries around the other
   * lines written during one request.
   */
  public void requestProcessed(RequestContext context) {
    log("Fi de la request");
  }

  public void requestSubmitted(RequestContext context) {
    log("Inici de la request");
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {
    // This check fails at startup when logService is missing, instead of on the first logged
    // callback, where log would dereference null.
    Assert.notNull(logService, "logService must not be null.");
  }

  /**
   * Metodo para escribir el mensaje en el log.
   * 
   * @param msg
   *          mensaje a escribir en el log
   */
  private void log(String msg) {
    // A Log is looked up on every call, keyed by this listener's class, so all messages share one
    // logger name.
    Log log = logService.getLog(this.getClass());
    loggingLevel.log(log, msg);
  }

  /**
   * Metodo para modificar el nivel de log de la clase.
   * 
   * @param logLevel
   *          nuevo nivel de log.
   */
  public void setLogLevel(String logLevel) {
    this.logLevel = logLevel;
    // A null or blank value keeps the current level, DEBUG by default. The raw string is still
    // stored, so getLogLevel can return a blank value while messages keep their previous level.
    if (StringUtils.hasText(this.logLevel)) {
      loggingLevel = FlowLoggingLevel.toLevel(this.logLevel);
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
   * Getter for logLevel.
   * 
   * @return the logLevel
   */
  public String getLogLevel() {
    return logLevel;
  }
}
