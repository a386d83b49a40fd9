/*
 * Renders the export tables a tag page builds into Excel, PDF and plain-text downloads, and checks
 * their content, headers and column filtering. A TagPage writes each export table onto the request
 * rather than into the page, and the matching ValueList view, given an empty model, renders from
 * it. The hiddenColumns parameter drops columns from every export, while each format's skip list
 * drops further columns from that format only. A view whose display provider is not on the request
 * fails with an error that names the request.
 */
package es.lannefen.canigo.services.web.spring.view;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import es.lannefen.canigo.services.web.vlh.tag.TagPage;
import es.lannefen.canigo.services.web.vlh.tag.support.ExcelDisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.PdfDisplayProvider;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.View;

/** S3: the Excel, PDF and ASCII views of the list a table render left on the request. */
public class ValueListViewsTest {

  private static MockHttpServletResponse render(View view, MockHttpServletRequest request) throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    view.render(new HashMap(), request, response);
    return response;
  }

  /**
   * Joins one sheet row's cell texts with a bar. It reads cells 0 to the physical count less one,
   * so it expects a row without gaps.
   */
  private static String row(HSSFSheet sheet, int n) {
    HSSFRow row = sheet.getRow(n);
    StringBuffer sb = new StringBuffer();
    for (short i = 0; i < row.getPhysicalNumberOfCells(); i++) {
      sb.append(i == 0 ? "" : "|").append(row.getCell(i).getRichStringCellValue().getString());
    }
    return sb.toString();
  }

  @Test
  public void exportsTheRenderedTableSkippingHiddenColumns() throws Exception {
    TagPage page = new TagPage(TagPage.request());
    MockHttpServletRequest request = page.request;
    request.addParameter("hiddenColumns", "col.amount");
    // The two formats skip different column numbers, which is why their headings differ from each
    // other and from the plain-text output.
    request.setAttribute(ExcelDisplayProvider.SKIP_COLUMN_NUMBERS, new ArrayList(Collections.singletonList("1")));
    request.setAttribute(PdfDisplayProvider.SKIP_COLUMN_NUMBERS, new ArrayList(Collections.singletonList("4")));
    page.table(TagPage.root("excel"));
    page.table(TagPage.root("pdf"));
    // A column with no property gives an empty value in its place.
    page.actions = true;
    page.table(TagPage.root("ascii"));
    // The export tables write no markup to the page itself.
    assertEquals("", page.html.toString());

    MockHttpServletResponse xls = render(new ValueListExcelView(), request);
    assertEquals("application/vnd.ms-excel", xls.getContentType());
    assertEquals("attachment; filename=file.xls", xls.getHeader("Content-Disposition"));
    HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.getContentAsByteArray())).getSheet("Sheet");
    // getLastRowNum is zero-based, so 3 means four rows: the heading and the three people.
    assertEquals(3, sheet.getLastRowNum());
    // Dates come out as day/month/year, and the ampersand in Bob & Co stays plain text in every
    // format.
    assertEquals("Name|Born", row(sheet, 0));
    assertEquals("Ann|31/01/2000", row(sheet, 1));
    assertEquals("Bob & Co|01/01/2000", row(sheet, 2));

    MockHttpServletResponse pdf = render(new ValueListPdfView(), request);
    assertEquals("application/pdf", pdf.getContentType());
    assertEquals("attachment; filename=file.pdf", pdf.getHeader("Content-Disposition"));
    PdfReader reader = new PdfReader(pdf.getContentAsByteArray());
    assertEquals(1, reader.getNumberOfPages());
    String content = new String(reader.getPageContent(1), "ISO-8859-1");
    assertTrue(content.contains("(Group)Tj") && content.contains("(Name)Tj") && content.contains("(Bob & Co)Tj"));
    // No hidden or skipped column, no formatted amount and no date reaches the PDF.
    assertFalse(content.contains("Amount") || content.contains("Born") || content.contains("1,200.50") || content.contains("2000"));
    // The page event's header image: right-aligned, as high as the top margin less its padding.
    assertTrue(content, content.contains("q 62 0 0 31 496.75 808.5 cm /img0 Do Q"));

    MockHttpServletResponse txt = render(new ValueListASCIIView(), request);
    // The plain-text layout is upper-cased headings, a blank line, then one tab-separated line per
    // row. The actions column has a heading but empty cells.
    String ascii = "GROUP\tNAME\tACTIONS\tBORN\n\nA\tAnn\t\t31/01/2000\nA\tBob & Co\t\t01/01/2000\nB\tCid\t\t02/01/2000\n";
    assertEquals(ascii, txt.getContentAsString());
    assertEquals("text/plain", txt.getContentType());
    // Every character is single-byte, so the content length equals the string length.
    assertEquals(ascii.length(), txt.getContentLength());
    assertEquals("attachment; filename=file.txt", txt.getHeader("Content-Disposition"));
  }

  @Test
  public void exportsAColumnWithoutTitleInItsPlace() throws Exception {
    TagPage page = new TagPage(TagPage.request());
    page.request.addParameter("hiddenColumns", "col.amount,col.born");
    // With plainTitles set, the actions column is exported with an empty heading in its place.
    page.plainTitles = true;
    page.actions = true;
    page.table(TagPage.root("excel"));
    page.table(TagPage.root("ascii"));
    HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(render(new ValueListExcelView(), page.request)
        .getContentAsByteArray())).getSheet("Sheet");
    assertEquals("Group|Name|", row(sheet, 0));
    assertEquals("A|Ann|", row(sheet, 1));
    // The hidden last column leaves no delimiter behind.
    assertEquals("GROUP\tNAME\t\n\nA\tAnn\t\nA\tBob & Co\t\nB\tCid\t\n",
        render(new ValueListASCIIView(), page.request).getContentAsString());
  }

  @Test
  public void viewsWithoutProviderOnTheRequestFail() throws Exception {
    // Each view is paired by index with the error name it raises when no provider for its format
    // is on the request.
    String[] names = {"noExcelDisplayProvider", "noASCIIDisplayProvider"};
    View[] views = {new ValueListExcelView(), new ValueListASCIIView()};
    for (int i = 0; i < views.length; i++) {
      MockHttpServletRequest request = TagPage.request();
      // The query string becomes the third error argument, after the context path and the request
      // URL.
      request.setQueryString("type=x");
      try {
        render(views[i], request);
        fail(names[i]);
      } catch (WebListsServiceException e) {
        ExceptionDetails details = e.getExceptionDetails();
        assertEquals(WebListsServiceException.class.getPackage().getName() + "." + names[i], details.getErrorCode());
        assertEquals(Arrays.asList(new Object[] {"/app", "http://localhost:80/app/list.do", "type=x"}),
            Arrays.asList(details.getArguments()));
      }
    }
  }
}
