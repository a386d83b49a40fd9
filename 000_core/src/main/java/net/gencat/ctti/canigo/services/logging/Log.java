/*
 * Thin facade over a log4j Logger: each method forwards to the matching level, with or without a
 * throwable. Trace goes through log(Level.TRACE, ...), only debug has an enabled check, and fatal
 * exists only with a throwable.
 */
package net.gencat.ctti.canigo.services.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A class's log, written through log4j.
 */
public class Log {

  private final Logger logger;

  public Log(Logger logger) {
    this.logger = logger;
  }

  /**
   * Lets callers skip building costly debug messages when debug is off.
   */
  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  public void trace(Object message) {
    logger.log(Level.TRACE, message);
  }

  public void trace(Object message, Throwable t) {
    logger.log(Level.TRACE, message, t);
  }

  public void debug(Object message) {
    logger.debug(message);
  }

  public void debug(Object message, Throwable t) {
    logger.debug(message, t);
  }

  public void info(Object message) {
    logger.info(message);
  }

  public void info(Object message, Throwable t) {
    logger.info(message, t);
  }

  public void warn(Object message) {
    logger.warn(message);
  }

  public void warn(Object message, Throwable t) {
    logger.warn(message, t);
  }

  public void error(Object message) {
    logger.error(message);
  }

  public void error(Object message, Throwable t) {
    logger.error(message, t);
  }

  public void fatal(Object message, Throwable t) {
    logger.fatal(message, t);
  }
}
