/*
 * Produces an Excel workbook as a download. The constructor sets the Excel MIME type, and
 * writeContent creates an empty HSSFWorkbook. The subclass fills it through buildExcelDocument,
 * and the workbook is then written to the stream.
 */
package es.lannefen.canigo.services.webflow.engine.support.export;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.webflow.execution.RequestContext;

/**
 * Simple implementation of a view selector to export data to an
 * Excel file (using excel2003 format).
 * 
 */
public abstract class ExcelDownloadViewSelector extends
    DownloadViewSelectorAdapter {

  private static final String CONTENT_TYPE = "application/vnd.ms-excel";

  public ExcelDownloadViewSelector() {
    setContentType(CONTENT_TYPE);
  }

  public void writeContent(RequestContext context, OutputStream outputStream) throws IOException {
    HSSFWorkbook workbook = new HSSFWorkbook();

    buildExcelDocument(workbook, context);
    // The stream is not closed here; the adapter flushes and closes it.
    workbook.write(outputStream);

  }

  protected abstract void buildExcelDocument(HSSFWorkbook workbook, RequestContext context);

}
