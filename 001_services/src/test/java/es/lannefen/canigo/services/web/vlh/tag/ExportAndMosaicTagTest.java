/*
 * Renders the list export and mosaic tags on a test page and compares the HTML they write. export
 * runs a RootTag, adds a sort and a paging parameter to it, and runs an ExportTag with the body
 * "Excel" inside it. The result is normalized so the number at the end of the doExport call does
 * not affect the assertions. mosaic lays out either the "list" or the "empty" request attribute in
 * rows of two, printing each item's name.
 */
package es.lannefen.canigo.services.web.vlh.tag;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Map;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;

import org.apache.struts.Globals;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;

/** S2: the export link of a list table and the mosaic layout of a list. */
public class ExportAndMosaicTagTest {

  private static String export(TagPage page, RootTag root, String url, boolean webFlow) throws Exception {
    return export(page, root, new ExportTag(), url, webFlow);
  }

  private static String export(TagPage page, RootTag root, ExportTag export, String url, boolean webFlow) throws Exception {
    export.setUrl(url);
    export.setWebFlow(webFlow);
    page.run(root, null, () -> {
      root.addParam("sortColumnlist", "name");
      // These root parameters are appended after the url's own parameters, and a name the url
      // already gives keeps the url's value, as pagingPagelist=1 shows below.
      root.addParam("pagingPagelist", "9");
      page.run(export, root, () -> page.getOut().print("Excel"));
    });
    // Replaces the quoted number before ");" with 'T' so the expected strings do not depend on
    // that value.
    return page.html.toString().replaceAll("'\\d+'\\);", "'T');");
  }

  @Test
  public void exportLinkThroughMenuOrPlain() throws Exception {
    // A root with a null provider renders the link as a call to the table's export menu.
    String html = export(new TagPage(TagPage.request()), TagPage.root(null), "export.do?type=xls&pagingPagelist=1", false);
    assertEquals("<table id=\"list\"><a href=\"javascript:vlMenulist.doExport('export.do', {'type': 'xls', 'pagingPagelist': '1', "
        + "'sortColumnlist': 'name'}, '_blank', 'T');\">Excel</a>\n</table>", html);

    TagPage page = new TagPage(TagPage.request());
    page.request.addParameter("_flowExecutionKey", "k1");
    // With webFlow, the request's _flowExecutionKey comes first. A single quote in a value is
    // escaped with a backslash and a double quote becomes &quot;.
    html = export(page, TagPage.root("html"), "export.do?title=O'Neil \"x\"", true);
    assertTrue(html, html.contains("doExport('export.do', {'_flowExecutionKey': 'k1', 'title': 'O\\'Neil &quot;x&quot;', "
        + "'sortColumnlist': 'name', 'pagingPagelist': '9'}, '_blank', 'T');\">Excel</a>"));

    // A provider without the export menu: a plain link under the context path and Struts module.
    page = new TagPage(TagPage.request());
    page.request.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl("/admin"));
    // The "plain" provider gives a plain link prefixed with the context path and the module
    // prefix.
    html = export(page, TagPage.root("plain"), "export.do?type=xls", false);
    assertTrue(html, html.contains("<a href=\"/app/admin/export.do?type=xls\">Excel</a>"));

    // A handler used again under another table; an url with no query string.
    ExportTag reused = new ExportTag();
    export(new TagPage(TagPage.request()), TagPage.root(null), reused, "export.do", false);
    RootTag other = TagPage.root(null);
    other.setId("other");
    // On reuse under another table, the menu name follows that table's id, and a url with no query
    // string contributes no parameters.
    html = export(new TagPage(TagPage.request()), other, reused, "export.do", false);
    assertTrue(html, html.contains("vlMenuother.doExport('export.do', {'sortColumnlist': 'name', 'pagingPagelist': '9'}"));
  }

  private static String mosaic(String list, String layout) throws Exception {
    TagPage page = new TagPage(TagPage.request());
    page.request.setAttribute("empty", new DefaultListBackedValueList(Collections.EMPTY_LIST, new ValueListInfo()));
    MosaicTag mosaic = new MosaicTag();
    mosaic.setValueListName(list);
    mosaic.setBeanName("item");
    mosaic.setCols(2);
    mosaic.setLayout(layout);
    // Spacing adds an &nbsp; cell after each item, and with 2 columns each item cell takes 50% of
    // the width.
    mosaic.setSpace("true");
    mosaic.setWidth("100%");
    mosaic.setStyleClass("grid");
    mosaic.setId("m");
    page.run(mosaic, null, () -> page.getOut().print(((Map) page.getAttribute("item")).get("name")));
    return page.html.toString();
  }

  @Test
  public void mosaicLaysListOutInRowsOfCols() throws Exception {
    // Three items in rows of two give one full row and a second row with a single item.
    assertEquals("<table width='100%' id='m' class='grid' ><tr><td width='50%'>Ann</td><td>&nbsp;</td>"
        + "<td width='50%'>Bob & Co</td><td>&nbsp;</td></tr><tr><td width='50%'>Cid</td><td>&nbsp;</td></tr></table>",
        mosaic("list", null));
    // With layout "false", items are written without their own td cell.
    assertEquals("<table width='100%' id='m' class='grid' ><tr>Ann<td>&nbsp;</td>Bob & Co<td>&nbsp;</td></tr><tr>Cid"
        + "<td>&nbsp;</td></tr></table>", mosaic("list", "false"));
    // An empty list still writes one empty row.
    assertEquals("<table width='100%' id='m' class='grid' ><tr></tr></table>", mosaic("empty", null));
  }
}
