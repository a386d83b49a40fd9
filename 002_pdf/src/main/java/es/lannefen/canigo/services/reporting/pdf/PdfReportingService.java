package es.lannefen.canigo.services.reporting.pdf;

import com.lowagie.text.DocumentException;

import es.lannefen.canigo.services.reporting.pdf.exception.PdfReportingServiceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.gencat.ctti.canigo.services.logging.LoggingService;

/**
 * Fills PDF templates chosen by name. A value in the caller's map overrides the configured default
 * of the field or barcode with the same key. Keys with no configured field are ignored.
 */
public interface PdfReportingService {

  /**
   * Optional; when null, failures are rethrown without being logged.
   */
  public LoggingService getLogService();

  public void setLogService(LoggingService logService);

  /**
   * Keys are template names and values must be PdfTemplateConfigurator instances, cast without
   * checking. The map must be set before generatePdf is called, or the lookup throws
   * NullPointerException.
   */
  public Map getPdfTemplatesConfiguratorMap();

  /**
   * The map is stored as given. Later changes by the caller are seen by generatePdf.
   */
  public void setPdfTemplatesConfiguratorMap(Map pdfTemplatesConfigurator);

  /**
   * Generate a concrete PDF, based on the template pTemplateName, filling all the
   * PDFField values (Map) if it is defined on the configuration file. This
   * method doesn't move the PDF printing stroke of each field
   * 
   * @param pTemplateName Name of the PDF template to use defined on the
   * configuration file.
   * @param pFields Map with all the values for the fields defined on the
   * template.
   * @return The PDF generated
   * @throws DocumentException In case there is a problem joining both documents
   * @throws IOException If there is a problem reading the document
   * @throws PdfReportingServiceException If there is a problem generating the
   * document (template not defined, font not found, etc)
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, Map pFields) throws PdfReportingServiceException, IOException, DocumentException;

  /**
   * Generate a concrete PDF, based on the template pTemplateName, filling all the
   * PDFField values (Map) if it is defined on the configuration file. This
   * method allow to move the PDF printing stroke of each field
   * 
   * @param pTemplateName Name of the PDF template to use defined on the
   * configuration file.
   * @param pFields Map with all the values for the fields defined on the
   * template.
   * @param posXini initial distance from the left side border
   * @param posYini initial distance from the lower side border
   * @return The PDF generated
   * @throws DocumentException In case there is a problem joining both documents
   * @throws IOException If there is a problem reading the document
   * @throws PdfReportingServiceException If there is a problem generating the
   * document (template not defined, font not found, etc)
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, Map pFields, float posXini, float posYini) throws PdfReportingServiceException, IOException, DocumentException;

  /**
   * Generate a concrete PDF, based on the template pTemplateName, filling all the
   * PDFField values (Map) for each element of the List aList if it is defined
   * on the configuration file. This method doesn't move the PDF printing stroke
   * of each field. All the documents generated will be append one after the
   * other
   * 
   * @param pTemplateName Name of the PDF template to use defined on the
   * configuration file.
   * @param aList List of Map with all the values for the fields defined on the
   * template.
   * @return The PDF generated with all the PDFs joined
   * @throws DocumentException In case there is a problem joining both documents
   * @throws IOException If there is a problem reading the document
   * @throws PdfReportingServiceException If there is a problem generating the
   * document (template not defined, font not found, etc)
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, List aList) throws PdfReportingServiceException, IOException, DocumentException;

  /**
   * Generate a concrete PDF, based on the template pTemplateName, filling all the
   * PDFField values (Map) for each element of the List aList if it is defined
   * on the configuration file. This method allows to move the PDF printing
   * stroke of each field. All the documents generated will be append one after
   * the other
   * 
   * @param pTemplateName Name of the PDF template to use defined on the
   * configuration file.
   * @param aList List of Map with all the values for the fields defined on the
   * template.
   * @param posXini initial distance from the left side border
   * @param posYini initial distance from the lower side border
   * @return The PDF generated with all the PDFs joined
   * @throws DocumentException In case there is a problem joining both documents
   * @throws IOException If there is a problem reading the document
   * @throws PdfReportingServiceException If there is a problem generating the
   * document (template not defined, font not found, etc)
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, List aList, float posXini, float posYini) throws PdfReportingServiceException, IOException, DocumentException;

}
