/*
 * Typesafe enumeration of subsystems: only the two constants exist, because the constructor is
 * private, and toString returns the name each was created with.
 */
package net.gencat.ctti.canigo.services.exceptions;

/**
 * Service subsystem an exception belongs to.
 */
public final class Subsystem implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  public static final Subsystem REPORTING_SERVICES = new Subsystem("REPORTING_SERVICES");

  public static final Subsystem WEB_LISTS_SERVICES = new Subsystem("WEB_LISTS_SERVICES");

  private final String name;

  private Subsystem(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
