/*
 * Typesafe enumeration of layers: the private constructor limits instances to the two constants,
 * and toString gives the constant's name.
 */
package net.gencat.ctti.canigo.services.exceptions;

/**
 * Application layer an exception was raised in.
 */
public final class Layer implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  public static final Layer SERVICES = new Layer("SERVICES");

  public static final Layer DATAACCESS = new Layer("DATAACCESS");

  private final String name;

  private Layer(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
