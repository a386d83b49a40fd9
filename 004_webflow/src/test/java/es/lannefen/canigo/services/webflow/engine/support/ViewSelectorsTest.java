/*
 * Checks view selectors that write straight into the servlet response instead of naming a view: a
 * generic and a reporting selector that render a View from a scope model, a URL redirect, an Excel
 * download, and a zip of several downloads. Each test gets a new context and response, and setUp
 * wraps that response in a ServletExternalContext before the test runs. Selectors that write
 * return ViewSelection.NULL_VIEW. Everything written in one test accumulates in the same response,
 * so output is compared as a concatenation. Failures arrive as WebFlowServiceException, whose
 * error code the helpers cut down to its last segment.
 */
package es.lannefen.canigo.services.webflow.engine.support;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.webflow.engine.support.export.*;
import es.lannefen.canigo.services.webflow.exception.*;
import java.io.*;
import java.util.*;
import java.util.zip.ZipInputStream;
import javax.servlet.http.*;
import net.gencat.ctti.canigo.services.i18n.impl.SpringI18nServiceImpl;
import org.apache.poi.hssf.usermodel.*;
import org.junit.*;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.mock.web.*;
import org.springframework.web.servlet.View;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.execution.*;
import org.springframework.webflow.execution.support.ExternalRedirect;
import org.springframework.webflow.test.MockRequestContext;

/** W5: view selectors rendering to, and downloads written to, the servlet response. */
public class ViewSelectorsTest {

  private MockRequestContext context = new MockRequestContext();

  private MockHttpServletResponse response = new MockHttpServletResponse();

  /** Writes the model's name and format, as a report view would; fails without a name. */
  private final View view = new View() {
    public String getContentType() {
      return null;
    }

    public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
      // A missing format prints as "null", so a model with name "sales" and no format renders
      // "sales/null".
      response.getWriter().print(model.get("name").toString() + "/" + model.get("format"));
    }
  };

  /** One sheet with the flow's "total" in A1. */
  private static class TotalsExcel extends ExcelDownloadViewSelector {
    /**
     * The hook the Excel selector calls with a new workbook; the cell is rich text, so "1.234,50"
     * reads back exactly as stored.
     */
    protected void buildExcelDocument(HSSFWorkbook workbook, RequestContext context) {
      // createCell and getCell take a short column index here.
      workbook.createSheet("totals").createRow(0).createCell((short) 0)
          .setCellValue(new HSSFRichTextString(context.getFlowScope().getString("total")));
    }
  }

  private static class TextDownload extends DownloadViewSelectorAdapter {
    public void writeContent(RequestContext context, OutputStream out) throws IOException {
      // filename is the adapter's field; a "broken" prefix makes this generator fail, which the
      // zip test uses to abort an export.
      if (filename.startsWith("broken")) {
        throw new IOException("disk full");
      }
      // Fixed bytes, so the zip entry can be compared with "hello".
      out.write("hello".getBytes("UTF-8"));
    }
  }

  @Before
  public void setUp() {
    context.setExternalContext(new ServletExternalContext(new MockServletContext(), new MockHttpServletRequest(), response));
  }

  /**
   * Parses the bytes as an xls workbook and reads A1 of the "totals" sheet that TotalsExcel
   * writes.
   */
  private static String cell(byte[] xls) throws IOException {
    return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheet("totals").getRow(0).getCell((short) 0).getRichStringCellValue().getString();
  }

  private static byte[] entry(ZipInputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ZipInputStream.read returns -1 at the end of the current entry, so this copies one entry
    // only.
    for (int b; (b = in.read()) >= 0;) {
      out.write(b);
    }
    return out.toByteArray();
  }

  /**
   * Returns the WebFlowServiceException a selection throws; any other exception propagates, and no
   * exception at all fails the test.
   */
  private static WebFlowServiceException failure(ViewSelector selector, RequestContext context) {
    try {
      selector.makeEntrySelection(context);
    } catch (WebFlowServiceException e) {
      return e;
    }
    throw new AssertionError("no failure");
  }

  private static String code(WebFlowServiceException e) {
    // The greedy pattern drops everything up to the last dot; for example, "a.b.could_not_export"
    // becomes "could_not_export".
    return e.getExceptionDetails().getErrorCode().replaceFirst(".*\\.", "");
  }

  /** The scope's model reaches the view, which writes the response; a report's format defaults to pdf. */
  @Test
  public void genericAndReportingSelectorsRenderTheScopeModel() throws Exception {
    Map model = new HashMap();
    model.put("name", "sales");
    context.getFlowScope().put("model", model);
    // With neither scope nor model attribute set, the generic selector reads "model" from flow
    // scope, as the "sales" output shows.
    GenericViewSelector generic = new GenericViewSelector();
    generic.setView(view);
    generic.afterPropertiesSet();
    // The view has already written the response, so no view is selected.
    assertSame(ViewSelection.NULL_VIEW, generic.makeEntrySelection(context));
    ReportingViewSelector report = new ReportingViewSelector();
    report.setView(view);
    // The refresh path renders too, and the report's format falls back to pdf, giving "sales/pdf".
    assertSame(ViewSelection.NULL_VIEW, report.makeRefreshSelection(context));
    // Else the format is the "contentType" attribute of the model's scope, unless the model has one.
    Map stock = new HashMap();
    stock.put("name", "stock");
    context.getRequestScope().put("report", stock);
    context.getRequestScope().put("contentType", "xls");
    // The scope is named "Request", and the model becomes the "report" map there.
    report.setScope("Request");
    report.setModelAttribute("report");
    // The stock model has no format, so request scope's contentType supplies xls; once the model
    // gets format csv, its own value wins.
    report.makeEntrySelection(context);
    stock.put("format", "csv");
    report.makeEntrySelection(context);
    // Trace: sales/null from the generic selector, sales/pdf from the report refresh, then
    // stock/xls and stock/csv.
    assertEquals("sales/nullsales/pdfstock/xlsstock/csv", response.getContentAsString());

    // A null name makes the view throw, which the selector reports as could_not_generate_view; a
    // missing model attribute gives the same code.
    stock.put("name", null);
    assertEquals("could_not_generate_view", code(failure(report, context)));
    context.getRequestScope().remove("report");
    assertEquals("could_not_generate_view", code(failure(report, context)));
  }

  /** Rendering and downloads need the servlet response. */
  @Test
  public void nonServletContextIsRejected() {
    // A plain MockRequestContext keeps its mock external context, which is not a servlet one.
    MockRequestContext portlet = new MockRequestContext();
    WebFlowServiceException e = failure(new GenericViewSelector(), portlet);
    assertEquals("invalidExternalContext", code(e));
    // The wrapped exception carries the ids of the mock's default flow and state.
    InvalidExternalContextException base = (InvalidExternalContextException) e.getExceptionDetails().getBaseException();
    assertEquals("mockFlow", base.getFlowId());
    assertEquals("mockState", base.getStateId());
    assertEquals("invalidExternalContext", code(failure(new TextDownload(), portlet)));
  }

  @Test
  public void urlRedirectSelector() {
    UrlRedirectSelector selector = new UrlRedirectSelector("/list.do?page=2");
    // Entry and refresh give equal redirects to the fixed URL, query string included.
    assertEquals(new ExternalRedirect("/list.do?page=2"), selector.makeEntrySelection(context));
    assertEquals(new ExternalRedirect("/list.do?page=2"), selector.makeRefreshSelection(context));
    try {
      // Built without a URL, the selector refuses to make a selection.
      new UrlRedirectSelector().makeEntrySelection(context);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  /** An xls download named through i18n, read back with POI. */
  @Test
  public void excelDownloadWritesWorkbook() throws Exception {
    // A message for export.totals in the default locale; the filename is set to that key and
    // resolves to totals.xls.
    StaticMessageSource messages = new StaticMessageSource();
    messages.addMessage("export.totals", Locale.getDefault(), "totals.xls");
    SpringI18nServiceImpl i18n = new SpringI18nServiceImpl();
    i18n.setMessageSource(messages);
    TotalsExcel excel = new TotalsExcel();
    excel.setI18nService(i18n);
    excel.setFilename("export.totals");
    context.getFlowScope().put("total", "1.234,50");

    assertSame(ViewSelection.NULL_VIEW, excel.makeEntrySelection(context));
    assertEquals("application/vnd.ms-excel", response.getContentType());
    // The header uses the resolved name, not the key.
    assertEquals("inline;attachment;filename=\"totals.xls\"", response.getHeader("Content-Disposition"));
    // Reads the written bytes back as a workbook to confirm that A1 holds the flow's total.
    assertEquals("1.234,50", cell(response.getContentAsByteArray()));
    excel.setFilename("resum.xls");
    assertEquals("a key without message is the name", "resum.xls", excel.getFilename());
  }

  /** A zip holding each generator's content under its file name; a generator's failure aborts the export. */
  @Test
  public void zipDownloadBundlesGenerators() throws Exception {
    TotalsExcel excel = new TotalsExcel();
    excel.setFilename("totals.xls");
    TextDownload text = new TextDownload();
    text.setFilename("readme.txt");
    ZipDownloadViewSelector zip = new ZipDownloadViewSelector();
    // Entries follow the list order: the workbook first, then the text.
    zip.setContentGenerators(Arrays.asList(new Object[] { excel, text }));
    zip.setFilename("all.zip");
    context.getFlowScope().put("total", "7");

    zip.makeEntrySelection(context);
    assertEquals("application/zip", response.getContentType());
    assertEquals("inline;attachment;filename=\"all.zip\"", response.getHeader("Content-Disposition"));
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()));
    assertEquals("totals.xls", in.getNextEntry().getName());
    assertEquals("7", cell(entry(in)));
    // Each generator's file name becomes its entry name.
    assertEquals("readme.txt", in.getNextEntry().getName());
    assertEquals("hello", new String(entry(in), "UTF-8"));
    // Exactly two entries.
    assertNull(in.getNextEntry());

    // The text generator now throws IOException, which the zip selector reports as
    // could_not_export with that IOException as base.
    text.setFilename("broken.txt");
    WebFlowServiceException e = failure(zip, context);
    assertEquals("could_not_export", code(e));
    assertEquals("disk full", e.getExceptionDetails().getBaseException().getMessage());
  }
}
