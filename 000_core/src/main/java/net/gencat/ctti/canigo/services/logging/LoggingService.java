package net.gencat.ctti.canigo.services.logging;

import org.apache.log4j.Logger;

/**
 * Hands out the log of a class; configure log4j as usual (log4j.properties or log4j.xml).
 */
public class LoggingService {

  public Log getLog(Class clazz) {
    return new Log(Logger.getLogger(clazz));
  }
}
