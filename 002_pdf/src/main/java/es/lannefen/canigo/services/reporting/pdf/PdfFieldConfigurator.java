package es.lannefen.canigo.services.reporting.pdf;

/**
 * Works as a wrapper for POJO bean XML configuration values.
 * 
 * @see es.lannefen.canigo.services.reporting.pdf.impl.PdfFieldConfiguratorImpl
 */
public interface PdfFieldConfigurator {

  /**
   * Init method that must be called at some point once in order to configure the
   * component.
   */
  public abstract void init();

  /**
   * Position X of the PDF field
   * 
   * @param posX position X of the PDF field
   */
  public abstract void setPosX(float posX);

  /**
   * Position X of the PDF field
   * 
   * @return position X of the PDF field
   */
  public abstract float getPosX();

  /**
   * Sets position Y of the PDF field
   * 
   * @param posY position Y of the PDF field
   */
  public abstract void setPosY(float posY);

  /**
   * Position Y of the PDF field
   * 
   * @return position Y of the PDF field
   */
  public abstract float getPosY();

  /**
   * Returns the font family for the field
   * 
   * @return the font family for the field
   */
  public abstract String getFontFamily();

  /**
   * Sets the font family for the field
   * 
   * @param s the font family for the field
   */
  public abstract void setFontFamily(String s);

  /**
   * Returns the color for the field
   * 
   * @return the color for the field
   */
  public abstract String getColor();

  /**
   * Sets the color for the field
   * 
   * @param s the color for the field
   */
  public abstract void setColor(String s);

  /**
   * Returns the font size for the field
   * 
   * @return font size for the field
   */
  public abstract int getSize();

  /**
   * Sets the font size for the field
   * 
   * @param s int
   */
  public abstract void setSize(int s);

  /**
   * Returns the value of the field
   * 
   * @return s String
   */
  public abstract String getValue();

  /**
   * Sets the value for the field
   * 
   * @param s String
   */
  public abstract void setValue(String s);

}
