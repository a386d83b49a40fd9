/*
 * Runs the PDF reporting service from pdfReportingContext.xml. setUp creates a new context and
 * service before each test. The tests parse the output with PdfReader and match page
 * content-stream operators with regular expressions. They cover stamping fields and barcodes on
 * the default template, concatenating one copy per value map, and the error codes with their
 * arguments.
 */
package es.lannefen.canigo.services.reporting.pdf.impl;

import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import es.lannefen.canigo.services.reporting.pdf.PdfReportingService;
import es.lannefen.canigo.services.reporting.pdf.exception.PdfReportingServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PdfReportingServiceImplTest {

  /**
   * Prefix that each expected error code is built on.
   */
  private static final String KEY = "es.lannefen.canigo.services.reporting.pdf.exception.";

  private ClassPathXmlApplicationContext ctx;

  private PdfReportingService service;

  @Before
  public void setUp() {
    ctx = new ClassPathXmlApplicationContext("pdfReportingContext.xml");
    service = (PdfReportingService) ctx.getBean("pdfReportingService");
  }

  private static String page(PdfReader reader, int n) throws Exception {
    // Decodes the content stream as ISO-8859-1, so each byte becomes one character for the regular
    // expressions.
    return new String(reader.getPageContent(n), "ISO-8859-1");
  }

  /** P1: fields and barcodes stamped on the default blank.pdf, caller values over defaults. */
  @Test
  public void stampsFieldsAndBarcodesOnDefaultTemplate() throws Exception {
    Map fields = new HashMap();
    fields.put("name", "Joan Garcia");
    fields.put("unconfigured", "ignored");
    // The offsets shift the text fields: nameField sits at 100, 700, and 100 + 10 and 700 + 20
    // give 110 720.
    byte[] pdf = service.generatePdf("form", fields, 10, 20).toByteArray();
    PdfReader reader = new PdfReader(pdf);
    assertEquals(1, reader.getNumberOfPages());
    // The default template's page measures 595 by 842 points.
    assertEquals(595f, reader.getPageSize(1).getWidth(), 0.1f);
    assertEquals(842f, reader.getPageSize(1).getHeight(), 0.1f);
    String content = page(reader, 1);
    // Red fill 1 0 0 rg, a font size of 14 and the caller's value at the shifted position.
    assertTrue(content, content.matches("(?s).*1 0 0 rg\\s+/\\w+ 14 Tf\\s+1 0 0 1 110 720 Tm\\s+\\(Joan Garcia\\)'.*"));
    // Barcelona comes from a field's configured value, because the caller supplied none for it.
    assertTrue(content, content.matches("(?s).*0 0 1 rg\\s+/\\w+ 10 Tf\\s+1 0 0 1 110 670 Tm\\s+\\(Barcelona\\)'.*"));
    // A key with no configured field is not drawn.
    assertFalse(content.contains("ignored"));
    // barcodes take no offsets; pdf417 is scaled to width x height
    assertTrue(content, content.matches("(?s).*1 0 0 1 100 500 cm /\\w+ Do.*1 0 0 1 100 400 cm /\\w+ Do"
        + ".*1 0 0 1 100 300 cm /\\w+ Do.*120 0 0 60 100 200 cm /\\w+ Do.*"));
    String raw = new String(pdf, "ISO-8859-1");
    assertTrue(raw.contains("/BaseFont/Courier-Bold"));
    // code128 height 30.7 truncated to 30, code39 25
    assertTrue(raw.matches("(?s).*/BBox\\[0 0 [\\d.]+ 30\\].*") && raw.matches("(?s).*/BBox\\[0 0 [\\d.]+ 25\\].*"));
  }

  /** P2: one stamped copy of a 2-page template per map, concatenated, bookmarks shifted. */
  @Test
  public void concatenatesOneCopyPerFieldMap() throws Exception {
    // Writes a two-page template with one outline entry, "Two", added while page 2 is being
    // filled.
    File file = File.createTempFile("letter", ".pdf");
    file.deleteOnExit();
    Document doc = new Document();
    PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
    doc.open();
    doc.add(new Paragraph("one"));
    doc.newPage();
    doc.add(new Paragraph("two"));
    new PdfOutline(writer.getRootOutline(), new PdfDestination(PdfDestination.FIT), "Two");
    doc.close();
    PdfTemplateConfiguratorImpl letter = new PdfTemplateConfiguratorImpl();
    letter.setTemplateFile(file.getPath());
    letter.setPdfFieldsConfiguratorMap(Collections.singletonMap("name", ctx.getBean("nameField")));
    letter.setPdfBarcodeConfiguratorMap(Collections.EMPTY_MAP);
    // Registers the template in this test's service only, since setUp builds a new context for
    // each test.
    service.getPdfTemplatesConfiguratorMap().put("letter", letter);

    List maps = new ArrayList();
    maps.add(Collections.singletonMap("name", "Ana"));
    maps.add(Collections.singletonMap("name", "Pere"));
    PdfReader reader = new PdfReader(service.generatePdf("letter", maps).toByteArray());
    // Two value maps times two template pages gives four pages.
    assertEquals(4, reader.getNumberOfPages());
    // No offsets are passed here, so nameField stays at 100 700.
    assertTrue(page(reader, 1).contains("1 0 0 1 100 700 Tm") && page(reader, 1).contains("(Ana)'"));
    assertTrue(page(reader, 3).contains("(Pere)'"));
    assertFalse(page(reader, 2).contains("Ana") || page(reader, 4).contains("Pere"));
    List bookmarks = SimpleBookmark.getBookmark(reader);
    assertEquals(2, bookmarks.size());
    // Each copy keeps its own bookmark, shifted by the pages that come before it: 2 becomes 2 + 2
    // = 4.
    assertEquals("2 Fit", ((Map) bookmarks.get(0)).get("Page"));
    assertEquals("4 Fit", ((Map) bookmarks.get(1)).get("Page"));
  }

  /**
   * Expects generatePdf to throw PdfReportingServiceException with code KEY + key and exactly
   * these arguments, in this order.
   */
  private void assertFails(String template, Map fields, String key, Object[] args) throws Exception {
    try {
      service.generatePdf(template, fields);
      fail("expected " + key);
    } catch (PdfReportingServiceException e) {
      ExceptionDetails details = e.getExceptionDetails();
      assertEquals(KEY + key, details.getErrorCode());
      assertEquals(Arrays.asList(args), Arrays.asList(details.getArguments()));
    }
  }

  @Test
  public void errors() throws Exception {
    assertFails("nope", new HashMap(), "templateNotDefined", new Object[] { "nope" });
    // Arguments are the missing font, the field and the template.
    assertFails("badFont", new HashMap(), "fontFamilyNotFound", new Object[] { "NoSuchFont", "title", "badFont" });
    // code39 has no lower-case letters
    assertFails("form", Collections.singletonMap("c39", "abc"), "barcodeerror", new Object[] { "abc", "code39" });
  }
}
