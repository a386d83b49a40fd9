/*
 * Plain setter-injected holder for one template's settings; init does nothing, and none of the
 * shown methods uses parent behaviour. The template path defaults to a bundled blank PDF, while
 * both configurator maps start null and must be set, because the reporting service iterates their
 * key sets without a null check.
 */
package es.lannefen.canigo.services.reporting.pdf.impl;

import es.lannefen.canigo.services.reporting.pdf.PdfTemplateConfigurator;

import java.util.Map;

import org.apache.log4j.xml.DOMConfigurator;

public class PdfTemplateConfiguratorImpl extends DOMConfigurator implements PdfTemplateConfigurator {

  private String templateFile = "/es/lannefen/canigo/services/reporting/pdf/blank.pdf";

  private Map pdfFieldsConfiguratorMap;

  private Map pdfBarcodeConfiguratorMap;

  public void init() {
  }

  public String getTemplateFile() {
    return templateFile;
  }

  public void setTemplateFile(String templateFile) {
    this.templateFile = templateFile;
  }

  public Map getPdfFieldsConfiguratorMap() {
    return pdfFieldsConfiguratorMap;
  }

  public void setPdfFieldsConfiguratorMap(Map pdfFieldsConfigurator) {
    this.pdfFieldsConfiguratorMap = pdfFieldsConfigurator;
  }

  public Map getPdfBarcodeConfiguratorMap() {
    return pdfBarcodeConfiguratorMap;
  }

  public void setPdfBarcodeConfiguratorMap(Map barcodeConfig) {
    pdfBarcodeConfiguratorMap = barcodeConfig;
  }
}
