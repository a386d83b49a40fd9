/*
 * Holds the data of one failure: the error code, message arguments, layer and subsystem are fixed
 * at construction, while the properties and the cause may be set later. BusinessException and
 * SystemException use the error code as their message and record their cause here through
 * setBaseException.
 */
package net.gencat.ctti.canigo.services.exceptions;

import java.io.Serializable;
import java.util.Properties;

/**
 * What an exception carries: the message key, its arguments, where it was raised and the cause.
 */
public class ExceptionDetails implements Serializable {

  private static final long serialVersionUID = 1L;

  private String errorCode;

  private Object[] arguments;

  private Layer layer;

  private Subsystem subsystem;

  private Properties properties;

  private Throwable baseException;

  /**
   * Each shorter constructor delegates to the next longer one, leaving the omitted fields null.
   */
  public ExceptionDetails(String errorCode) {
    this(errorCode, null);
  }

  public ExceptionDetails(String errorCode, Object[] arguments) {
    this(errorCode, arguments, null);
  }

  public ExceptionDetails(String errorCode, Object[] arguments, Layer layer) {
    this(errorCode, arguments, layer, null);
  }

  public ExceptionDetails(String errorCode, Object[] arguments, Layer layer, Subsystem subsystem) {
    this.errorCode = errorCode;
    this.arguments = arguments;
    this.layer = layer;
    this.subsystem = subsystem;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public Object[] getArguments() {
    return arguments;
  }

  public Layer getLayer() {
    return layer;
  }

  public Subsystem getSubsystem() {
    return subsystem;
  }

  public Properties getProperties() {
    return properties;
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  public Throwable getBaseException() {
    return baseException;
  }

  /**
   * Called by the exception constructors when they receive both details and a non-null cause.
   */
  public void setBaseException(Throwable baseException) {
    this.baseException = baseException;
  }
}
