/*
 * Fills PDF templates with text fields and barcodes and returns the result as an in-memory byte
 * stream. A template is looked up by name in the injected template map; its field and barcode
 * configurators supply default values, fonts, colours and positions, while the caller's map
 * overrides values by name. Everything is drawn on top of the template's first page through a
 * PdfStamper. The list variants render each map separately with the single-map method, then
 * concatenate the resulting PDFs with PdfCopy, carrying over bookmarks and form fields.
 */
package es.lannefen.canigo.services.reporting.pdf.impl;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.Barcode39;
import com.lowagie.text.pdf.BarcodePDF417;
import com.lowagie.text.pdf.BarcodePostnet;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRAcroForm;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.SimpleBookmark;

import es.lannefen.canigo.services.reporting.pdf.PdfBarcodeConfigurator;
import es.lannefen.canigo.services.reporting.pdf.PdfFieldConfigurator;
import es.lannefen.canigo.services.reporting.pdf.PdfReportingService;
import es.lannefen.canigo.services.reporting.pdf.PdfTemplateConfigurator;
import es.lannefen.canigo.services.reporting.pdf.exception.PdfReportingServiceException;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.logging.LoggingService;

public class PdfReportingServiceImpl implements PdfReportingService {

  /**
   * Optional; when null, I/O and document errors are rethrown without being logged.
   */
  private LoggingService logService = null;

  /**
   * Maps template name to PdfTemplateConfigurator; must be set before any generatePdf call because
   * the lookup dereferences it directly.
   */
  private Map pdfTemplatesConfiguratorMap;

  public LoggingService getLogService() {
    return logService;
  }

  public void setLogService(LoggingService logService) {
    this.logService = logService;
  }

  public Map getPdfTemplatesConfiguratorMap() {
    return pdfTemplatesConfiguratorMap;
  }

  public void setPdfTemplatesConfiguratorMap(Map pdfTemplatesConfigurator) {
    this.pdfTemplatesConfiguratorMap = pdfTemplatesConfigurator;
  }

  /**
   * Zero offsets mean fields are drawn exactly at their configured coordinates.
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, Map pFields) throws PdfReportingServiceException, IOException, DocumentException {
    float posXini = 0;
    float posYini = 0;
    return generatePdf(pTemplateName, pFields, posXini, posYini);
  }//generatePdf(String pTemplateName, Map pFields)

  public ByteArrayOutputStream generatePdf(String pTemplateName, Map pFields, float posXini, float posYini) throws PdfReportingServiceException, IOException, DocumentException {

    ByteArrayOutputStream newPDF = new ByteArrayOutputStream();
    // An unknown name yields null and falls to the else branch, which raises templateNotDefined
    // with the name as its only argument.
    PdfTemplateConfigurator template = (PdfTemplateConfigurator) this.pdfTemplatesConfiguratorMap.get(pTemplateName);
    if (template != null) {
      try {
        PdfReader pdfFile = new PdfReader(template.getTemplateFile());
        PdfStamper stamper = new PdfStamper(pdfFile, newPDF);

        PdfContentByte over = null;
        BaseFont bf = null;
        String tmpField = null;

        // Iteration order follows the configured map, which only matters when drawn fields
        // overlap.
        for (Iterator tmpIt = template.getPdfFieldsConfiguratorMap().keySet().iterator(); tmpIt.hasNext();) {
          String tmpNameField = (String) tmpIt.next();
          PdfFieldConfigurator templateField = (PdfFieldConfigurator) template.getPdfFieldsConfiguratorMap().get(tmpNameField);
          String tmpValueField = templateField.getValue();
          // A caller value wins only when present and non-null; otherwise the configured default
          // is printed, e.g. a configured "N/A" with no matching key in pFields prints "N/A".
          // Entries must be Strings, since the map value is cast.
          tmpField = (String) pFields.get(tmpNameField);
          if (tmpField != null) {
            tmpValueField = tmpField;
          }
          // Only page 1 is drawn on, so fields cannot be placed on later pages of a multi-page
          // template.
          over = stamper.getOverContent(1);
          try {
            // The font is embedded and uses CP1252 encoding. Any failure here, not only a missing
            // font file, is reported as fontFamilyNotFound with the font, field and template names
            // as arguments.
            bf = BaseFont.createFont(templateField.getFontFamily(), BaseFont.CP1252, true);
          } catch (Exception de) {
            Object[] args = new Object[] {
                templateField.getFontFamily(), tmpNameField, pTemplateName
            };
            ExceptionDetails exDetails = new ExceptionDetails("es.lannefen.canigo.services.reporting.pdf.exception.fontFamilyNotFound", args, Layer.SERVICES, Subsystem.REPORTING_SERVICES);
            exDetails.setProperties(new Properties());
            throw new PdfReportingServiceException(exDetails);
          }
          over.beginText();
          // The colour is a hexadecimal RGB string, e.g. "FF0000" parses to 16711680, which is
          // pure red; a non-hex string throws NumberFormatException, which leaves this method
          // unwrapped.
          over.setColorFill(new Color(Integer.parseInt(templateField.getColor(), 16)));
          over.setFontAndSize(bf, templateField.getSize());
          // Offsets shift every field equally, e.g. posXini 10 plus a configured posX 100 places
          // the text at x 110, measured from the lower-left corner.
          over.setTextMatrix(posXini + templateField.getPosX(), posYini + templateField.getPosY());
          over.newlineShowText(tmpValueField);
          over.endText();
        }//for

        // Barcodes follow the same override rule as fields but are placed at their configured
        // coordinates only; posXini and posYini are not applied to them.
        for (Iterator tmpIt = template.getPdfBarcodeConfiguratorMap().keySet().iterator(); tmpIt.hasNext();) {
          String tmpNameField = (String) tmpIt.next();
          PdfBarcodeConfigurator templateBarcode = (PdfBarcodeConfigurator) template.getPdfBarcodeConfiguratorMap().get(tmpNameField);
          String tmpValueField = templateBarcode.getValue();
          tmpField = (String) pFields.get(tmpNameField);
          if (tmpField != null) {
            tmpValueField = tmpField;
          }
          over = stamper.getOverContent(1);
          addBarcode(over, templateBarcode, tmpValueField);
        }//for

        // Closing the stamper is what writes the finished PDF into newPDF, so it must happen
        // before returning; closing a ByteArrayOutputStream does not stop later reads through
        // toByteArray.
        stamper.close();
        newPDF.flush();
        newPDF.close();
        return newPDF;
      } catch (DocumentException de) {
        if (logService != null) {
          logService.getLog(this.getClass()).error(de);
        }
        throw de;
      } catch (IOException ioe) {
        if (logService != null) {
          logService.getLog(this.getClass()).error(ioe);
        }
        throw ioe;
      }
    } else {
      Object[] args = new Object[] {
        pTemplateName
      };
      ExceptionDetails exDetails = new ExceptionDetails("es.lannefen.canigo.services.reporting.pdf.exception.templateNotDefined", args, Layer.SERVICES, Subsystem.REPORTING_SERVICES);
      exDetails.setProperties(new Properties());
      throw new PdfReportingServiceException(exDetails);
    }
  } //generatePdf(String pTemplateName, Map pFields, float posXini, float posYini)

  /**
   * Add the barcode to the template 
   * 
   * @param cb
   * @param barConfig
   * @param value the value to put on the barcode
   */
  private void addBarcode(PdfContentByte cb, PdfBarcodeConfigurator barConfig, String value) {
    // Symbology is matched case-sensitively against the interface constants; a null or
    // unrecognised value draws nothing and raises no error.
    String symbology = barConfig.getSymbology(); // type of barcode to generate
    float x1 = barConfig.getPosX(); // X position at PDF 
    float y1 = barConfig.getPosY(); // Y position at PDF 
    float h = barConfig.getHeight(); // Height of the barcode
    // Width is only used for PDF417; POSTNET uses neither height nor width.
    float w = barConfig.getWidth(); // Width of the barcode

    try {
      if (PdfBarcodeConfigurator.POSTNET.equals(symbology)) {
        BarcodePostnet postNetBCD = new BarcodePostnet();
        postNetBCD.setCode(value);
        Image imagePostnet = postNetBCD.createImageWithBarcode(cb, null, null);
        imagePostnet.setAbsolutePosition(x1, y1);
        cb.addImage(imagePostnet);
      } else if (PdfBarcodeConfigurator.CODE128.equals(symbology)) {
        Barcode128 code128BCD = new Barcode128();
        code128BCD.setCode(value);
        // A null font suppresses the human-readable text under the bars.
        code128BCD.setFont(null);
        // The height is truncated to int, so a configured 25.9 becomes 25.
        code128BCD.setBarHeight((int) h);
        Image imageCode128 = code128BCD.createImageWithBarcode(cb, null, null);
        imageCode128.setAbsolutePosition(x1, y1);
        cb.addImage(imageCode128);
      } else if (PdfBarcodeConfigurator.CODE39.equals(symbology)) {
        Barcode39 code39BCD = new Barcode39();
        code39BCD.setCode(value);
        code39BCD.setFont(null);
        code39BCD.setBarHeight((int) h);
        Image imageCode39 = code39BCD.createImageWithBarcode(cb, null, null);
        imageCode39.setAbsolutePosition(x1, y1);
        cb.addImage(imageCode39);
      } else if (PdfBarcodeConfigurator.PDF417.equals(symbology)) {
        BarcodePDF417 pdf417BCD = new BarcodePDF417();
        pdf417BCD.setText(value);
        Image imagePDF417 = pdf417BCD.getImage();
        // PDF417 is stretched to exactly w by h, ignoring its natural aspect ratio.
        imagePDF417.scaleAbsolute(w, h);
        imagePDF417.setAbsolutePosition(x1, y1);
        cb.addImage(imagePDF417);
      }
    } catch (Exception e) {
      // Any failure while building or adding the image is wrapped as barcodeerror, with the value
      // and symbology as arguments and the original exception as cause.
      Object[] args = new Object[] {
          value, barConfig.getSymbology()
      };
      ExceptionDetails exDetails = new ExceptionDetails("es.lannefen.canigo.services.reporting.pdf.exception.barcodeerror", args, Layer.SERVICES, Subsystem.REPORTING_SERVICES);
      exDetails.setProperties(new Properties());
      throw new PdfReportingServiceException(e, exDetails);
    }
  }//addBarcode(PdfContentByte cb, PdfBarcodeConfigurator barConfig, String value)

  /**
   * Adds a series of documents, one after the other. 
   * 
   * @param pTemplateName Name of the PDF template to use defined on the configuration file.
   * @param aList List of Maps with the values for the fields
   * @return This method will return a PDF or PDFForm joining all the forms together
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, List aList) throws PdfReportingServiceException, IOException, DocumentException {
    // Delegates with zero offsets, as the single-map overload does.
    float posXini = 0;
    float posYini = 0;
    return generatePdf(pTemplateName, aList, posXini, posYini);
  }//generatePdf(String pTemplateName, List aList)

  /**
   * Adds a series of documents, one after the other. 
   * 
   * @param pTemplateName
   * @param aList List of Maps with the values for the fields
   * @param posXini
   * @param posYini
   * @return This method will return a PDF or PDFForm joining all the forms together
   */
  public ByteArrayOutputStream generatePdf(String pTemplateName, List aList, float posXini, float posYini) throws PdfReportingServiceException, IOException, DocumentException {
    
    // pageOffset counts the pages already merged and is used to renumber later bookmarks; f counts
    // the list elements processed so far.
    int pageOffset = 0;
    ArrayList master = new ArrayList();
    int f = 0;
    ByteArrayOutputStream newPDF = new ByteArrayOutputStream();
    Document document = null;
    PdfCopy writer = null;
    for (Iterator it = aList.iterator(); it.hasNext();) {
      Map pFields = (Map) it.next();
      // Each map is rendered to a complete PDF first, then reparsed so its pages can be copied;
      // any exception aborts the whole merge.
      ByteArrayOutputStream baos = generatePdf(pTemplateName, pFields, posXini, posYini);
      PdfReader reader = new PdfReader(baos.toByteArray());
      // Named destinations are turned into explicit ones so links keep working once the pages are
      // copied into the merged file.
      reader.consolidateNamedDestinations();
      int n = reader.getNumberOfPages();
      List bookmarks = SimpleBookmark.getBookmark(reader);
      if (bookmarks != null) {
        // Bookmarks of later documents point at their own page numbers, so they are shifted by the
        // pages before them, e.g. after a 2-page first document, a bookmark to page 1 of the
        // second becomes page 3.
        if (pageOffset != 0)
          SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
        master.addAll(bookmarks);
      }
      pageOffset += n;

      // The output document and writer are created only once, on the first element, using that
      // document's first page size and rotation.
      if (f == 0) {
        document = new Document(reader.getPageSizeWithRotation(1));
        writer = new PdfCopy(document, newPDF);
        document.open();
      }
      PdfImportedPage page;
      // i is incremented before use, so pages 1 through n are copied, matching the reader's
      // 1-based page numbers.
      for (int i = 0; i < n; ) {
        ++i;
        page = writer.getImportedPage(reader, i);
        writer.addPage(page);
      }
      PRAcroForm form = reader.getAcroForm();
      // Form fields are copied only when the generated PDF has an AcroForm.
      if (form != null)
        writer.copyAcroForm(reader);
      f++;
    }
    // The combined bookmark list is written only when at least one input had bookmarks.
    if (!master.isEmpty())
      writer.setOutlines(master);
    // Closing the document finishes writing the merged PDF into newPDF before it is returned.
    document.close();
    return newPDF;

  }//generatePdf(String pTemplateName, List aList, float posXini, float posYini)

}
