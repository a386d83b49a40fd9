package es.lannefen.canigo.services.webflow.logging;

import net.gencat.ctti.canigo.services.logging.Log;

/**
 * Level a flow component writes its messages at, so the level can be chosen by configuration
 * (e.g. <code>FlowExecutionTraceListener.setLogLevel("info")</code>).
 */
public enum FlowLoggingLevel {

  TRACE, DEBUG, INFO, WARN, ERROR;

  /**
   * Writes the message to the log at this level.
   * 
   * @param log the log to write to
   * @param message the message
   */
  public void log(Log log, String message) {
    switch (this) {
      case TRACE:
        log.trace(message);
        break;
      case DEBUG:
        log.debug(message);
        break;
      case INFO:
        log.info(message);
        break;
      case WARN:
        log.warn(message);
        break;
      default:
        log.error(message);
    }
  }

  /**
   * Writes the message and the throwable to the log at this level.
   * 
   * @param log the log to write to
   * @param message the message
   * @param t the throwable to log with it
   */
  public void log(Log log, String message, Throwable t) {
    switch (this) {
      case TRACE:
        log.trace(message, t);
        break;
      case DEBUG:
        log.debug(message, t);
        break;
      case INFO:
        log.info(message, t);
        break;
      case WARN:
        log.warn(message, t);
        break;
      default:
        log.error(message, t);
    }
  }

  /**
   * Returns the level of the given name, ignoring case and surrounding blanks.
   * 
   * @param name one of trace, debug, info, warn, error
   * @return the level
   * @throws IllegalArgumentException if the name is none of those
   */
  public static FlowLoggingLevel toLevel(String name) {
    FlowLoggingLevel[] levels = values();
    for (int i = 0; i < levels.length; i++) {
      if (levels[i].name().equalsIgnoreCase(name == null ? null : name.trim())) {
        return levels[i];
      }
    }
    throw new IllegalArgumentException("Logging level must be 'trace', 'debug', 'info', 'warn' or 'error', not '" + name + "'.");
  }
}
