package es.lannefen.canigo.services.reporting.pdf.impl;

import es.lannefen.canigo.services.reporting.pdf.PdfFieldConfigurator;

public class PdfFieldConfiguratorImpl implements PdfFieldConfigurator {

  private float posX;

  private float posY;

  /**
   * A name BaseFont.createFont knows, e.g. "Helvetica", or a font file.
   */
  private String fontFamily;

  /**
   * Hex RGB, e.g. "FF0000".
   */
  private String color;

  private int size;

  /**
   * Drawn unless the caller's value map holds a value under this field's key.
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

  public String getFontFamily() {
    return fontFamily;
  }

  public void setFontFamily(String s) {
    fontFamily = s;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String s) {
    color = s;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int s) {
    size = s;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String s) {
    value = s;
  }
}
