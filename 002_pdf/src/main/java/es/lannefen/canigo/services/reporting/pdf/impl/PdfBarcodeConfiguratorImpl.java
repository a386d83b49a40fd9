/*
 * Holds the settings of one barcode as plain bean properties: position, size, symbology and a
 * default value. There is no logic beyond the getters and setters, and init() has an empty body.
 */
package es.lannefen.canigo.services.reporting.pdf.impl;

import es.lannefen.canigo.services.reporting.pdf.PdfBarcodeConfigurator;

public class PdfBarcodeConfiguratorImpl implements PdfBarcodeConfigurator {

  private float posX;

  private float posY;

  private float width;

  private float height;

  /**
   * One of the PdfBarcodeConfigurator constants.
   */
  private String symbology;

  /**
   * Encoded unless the caller's value map holds a value under this barcode's key.
   */
  private String value;

  /**
   * Does nothing.
   */
  public void init() {
  }

  public float getPosX() {
    return posX;
  }

  public void setPosX(float posX) {
    this.posX = posX;
  }

  public float getPosY() {
    return posY;
  }

  public void setPosY(float posY) {
    this.posY = posY;
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public String getSymbology() {
    return symbology;
  }

  public void setSymbology(String s) {
    symbology = s;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String s) {
    value = s;
  }
}
