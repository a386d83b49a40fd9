/*
 * Holds one template's settings as read by the reporting service: the PDF file path it opens, plus
 * name-keyed maps of field and barcode configurators whose names match keys in the caller's value
 * maps.
 */
package es.lannefen.canigo.services.reporting.pdf;

import java.util.Map;

/**
 * Works as a wrapper for POJO bean XML configuration values.
 * 
 * @see es.lannefen.canigo.services.reporting.pdf.impl.PdfTemplateConfiguratorImpl
 */
public interface PdfTemplateConfigurator {
  public abstract void init();

  public abstract void setTemplateFile(String templateFile);

  public abstract String getTemplateFile();

  public abstract Map getPdfFieldsConfiguratorMap();

  public abstract void setPdfFieldsConfiguratorMap(Map pdfFieldsConfiguratorMap);

  public abstract Map getPdfBarcodeConfiguratorMap();

  public abstract void setPdfBarcodeConfiguratorMap(Map pdfBarcodeConfiguratorMap);
}
