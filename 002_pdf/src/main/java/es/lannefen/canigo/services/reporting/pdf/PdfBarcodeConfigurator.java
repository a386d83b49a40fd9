package es.lannefen.canigo.services.reporting.pdf;

/**
 * Works as a wrapper for POJO bean XML configuration values.
 * 
 * @see es.lannefen.canigo.services.reporting.pdf.impl.PdfBarcodeConfiguratorImpl
 */
public interface PdfBarcodeConfigurator {

  /**
   * Init method that must be called at some point once in order to configure the
   * component.
   */
  public abstract void init();

  /**
   * Position X of the barcode
   * 
   * @param posX position X of the barcode
   */
  public abstract void setPosX(float posX);

  /**
   * Position X of the barcode
   * 
   * @return position X of the barcode
   */
  public abstract float getPosX();

  /**
   * Sets position Y of the barcode
   * 
   * @param posY position Y of the barcode
   */
  public abstract void setPosY(float posY);

  /**
   * Position Y of the barcode
   * 
   * @return position Y of the barcode
   */
  public abstract float getPosY();

  /**
   * Returns the width reference for the barcode
   * 
   * @return width reference for the barcode
   */
  public abstract float getWidth();

  /**
   * Sets the width reference for the barcode
   * 
   * @param width width reference for the barcode
   */
  public abstract void setWidth(float width);

  /**
   * Sets the height reference for the barcode
   * 
   * @param height height reference for the barcode
   */
  public abstract void setHeight(float height);

  /**
   * Returns the height reference for the barcode
   * 
   * @return height reference for the barcode
   */
  public abstract float getHeight();

  /**
   * Sets the symbology of the barcode
   * 
   * @param s symbology of the barcode
   */
  public abstract void setSymbology(String s);

  /**
   * Returns the symbology of the barcode
   * 
   * @return symbology of the barcode
   */
  public abstract String getSymbology();

  /**
   * Returns the value of the barcode
   * 
   * @return s String
   */
  public abstract String getValue();

  /**
   * Sets the value of the barcode
   * 
   * @param s String
   */
  public abstract void setValue(String s);

  /**
   * Matched by exact, case-sensitive equals in addBarcode; any other symbology draws nothing and
   * raises no error. POSTNET uses only the position, not width or height.
   */
  public static final String POSTNET = "postnet";

  /**
   * CODE128 and CODE39 take their bar height from getHeight, truncated to an int, and ignore
   * getWidth.
   */
  public static final String CODE128 = "code128";

  public static final String CODE39 = "code39";

  /**
   * PDF417 is the only symbology scaled to both getWidth and getHeight.
   */
  public static final String PDF417 = "pdf417";
  
}
