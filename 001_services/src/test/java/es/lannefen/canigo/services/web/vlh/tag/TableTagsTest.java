/*
 * Checks the list table that the root, row and column tags write, by building each table through
 * TagPage and reading back the captured HTML and the page attributes. The request holds a
 * three-row list: groups A, A, B; amounts 1200.5, none and 7; sorted by name ascending. The first
 * test covers the default extended HTML provider from end to end. The second covers the enabled
 * column filter, a missing list, plain titles, the library's own provider, two-level hierarchy
 * levels and a discriminator that fails.
 */
package es.lannefen.canigo.services.web.vlh.tag;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.servlet.jsp.JspException;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** S1: the list table written by the root, row and column tags with the HTML provider. */
public class TableTagsTest {

  /**
   * Builds the expected data cell that the extended provider writes, with id vlCollist[row][col]
   * and the same hidden inline style on every cell. Column 2 is the amount column, so only it
   * carries its align attribute. For example, cell(1, 2, "odd hierarchyRowStyle_1", "-") expects
   * id vlCollist[1][2].
   */
  private static String cell(int row, int col, String rowClass, String text) {
    return "<td id=\"vlCollist[" + row + "][" + col + "]\" style='display: none;'" + (col == 2 ? " align=\"right\"" : "")
        + " class=\"" + rowClass + "\">&nbsp;" + text + "</td>";
  }

  @Test
  public void rendersListTable() throws Exception {
    TagPage page = new TagPage(TagPage.request());
    // A null display name selects the html provider, the application's extended one.
    page.table(TagPage.root(null));
    String html = page.html.toString();
    assertTrue(html, html.startsWith("<table id=\"list\">\n<tr><script type=\"text/javascript\">"));
    assertTrue(html.endsWith("</tr>\n</table>"));
    // Filter menu: every column, 3 rows, the provider's hidden columns; its toggle link is hidden.
    assertTrue(html.contains("var vlMenulist = new vlMenu(\"list\", [{key: \"col.group\", title: \"Group\", filtered: true}, "
        + "{key: \"col.name\", title: \"Name\", filtered: true}, {key: \"col.amount\", title: \"Amount\", filtered: true}, "
        + "{key: \"col.born\", title: \"Born\", filtered: true}], 3, \"splist\", ['col.amount']);"));
    assertTrue(html.contains("<th width=\"1px\" align=\"left\" style=\"display: none;\"><span id=\"splist\">"
        + "<a href=\"javascript:vlMenulist.toggle();\">Filters</a></span></th>"));
    // Headers: plain title, sorted column (link reverses, icon of the next direction), sortable column.
    assertTrue(html.contains("<th id=\"vlCollist[0]\" style='display: none;' nowrap=\"true\">&nbsp;Group</th>"));
    // The list is already sorted by name ascending, so the Name link asks for direction -1 and the
    // icon shows sort(-1).
    assertTrue(html.contains("<th id=\"vlCollist[1]\" style='display: none;' nowrap=\"true\">&nbsp;<a href=\"/app/list.do?"
        + "pagingPagelist=1&amp;sortColumnlist=name&amp;sortDirectionlist=-1\">Name</a>&nbsp;<img src=\"/app/images/sort(-1).png\""));
    // Amount is given no sortable value, so its header is plain text and takes the column's align
    // attribute.
    assertTrue(html.contains("<th id=\"vlCollist[2]\" style='display: none;' nowrap=\"true\" align=\"right\">&nbsp;Amount</th>"));
    // Born is sortable but is not the current sort column, so its link offers -1 and its icon is
    // sort(null).
    assertTrue(html.contains("<a href=\"/app/list.do?pagingPagelist=1&amp;sortColumnlist=born&amp;sortDirectionlist=-1\">Born</a>"
        + "&nbsp;<img alt=\"Sort\" src=\"/app/images/sort(null).png\" border=\"0\"/></th>"));
    // Rows: even/odd plus hierarchy level by "group" (A, A, B: 0, 1, 0), a hidden leading filter cell.
    assertTrue(html.contains("<tr class=\"odd hierarchyRowStyle_1\">\n<td class=\"odd hierarchyRowStyle_1\" style=\"display: none;\"></td>"));
    assertTrue(html.contains(cell(0, 0, "even hierarchyRowStyle_0", "A")));
    // The name column's emphasis pattern wraps each value in a span of class hot.
    assertTrue(html.contains(cell(0, 1, "even hierarchyRowStyle_0", "<span class=\"hot\">Ann</span>")));
    // The ampersand in "Bob & Co" must come out as &amp;.
    assertTrue(html.contains(cell(1, 1, "odd hierarchyRowStyle_1", "<span class=\"hot\">Bob &amp; Co</span>")));
    // The format #,##0.00 turns 1200.5 into 1,200.50.
    assertTrue(html.contains(cell(0, 2, "even hierarchyRowStyle_0", "1,200.50")));
    // A null amount falls back to the column default "-".
    assertTrue(html.contains(cell(1, 2, "odd hierarchyRowStyle_1", "-")));
    // Row 2 was born on day 2 of January 2000, and the English date pattern dd/MM/yyyy writes that
    // as 02/01/2000.
    assertTrue(html.contains(cell(2, 3, "even hierarchyRowStyle_0", "02/01/2000")));
    // Four rows are expected: the header row plus the three data rows.
    assertEquals(4, html.split("<tr").length - 1);
    // The sum skips the null amount: 1200.5 + 7 = 1207.5.
    assertEquals(new Double(1207.5), page.getAttribute("total"));
    // rowStyle is left holding the last row's class, that of row 2: even, level 0.
    assertEquals("even hierarchyRowStyle_0", page.getAttribute("rowStyle"));
  }

  @Test
  public void columnFilterEmptyListPlainProviderAndBadDiscriminator() throws Exception {
    TagPage page = new TagPage(TagPage.request());
    RootTag root = TagPage.root("html");
    // With the column filter enabled, the filter header and each leading filter cell lose their
    // hidden style.
    root.setEnableColumnFilter(true);
    page.table(root);
    String html = page.html.toString();
    assertTrue(html.contains("<th width=\"1px\" align=\"left\"><span id=\"splist\">"));
    assertTrue(html.contains("<tr class=\"odd hierarchyRowStyle_1\">\n<td class=\"odd hierarchyRowStyle_1\"></td>"));

    page = new TagPage(TagPage.request());
    root = TagPage.root(null);
    // No request attribute is named "missing", so the body has no rows. Headers are still written,
    // the menu's row count is 0 and the only row is the header.
    root.setValue("missing");
    page.table(root);
    html = page.html.toString();
    assertTrue(html.contains("<th id=\"vlCollist[3]\""));
    assertTrue(html.contains("}], 0, \"splist\", ['col.amount']);"));
    assertEquals(1, html.split("<tr").length - 1);

    // Columns with a plain title and no key keep their own cells after the first row.
    page = new TagPage(TagPage.request());
    // Must be set before table() runs, because column() reads it while building each column.
    page.plainTitles = true;
    page.table(TagPage.root(null));
    assertTrue(page.html.toString().contains(cell(1, 1, "odd hierarchyRowStyle_1", "<span class=\"hot\">Bob &amp; Co</span>")));

    // A provider that is neither the extended one nor Hideable: the library's header and cells.
    page = new TagPage(TagPage.request());
    // "plain" maps to the library's own HtmlDisplayProvider.
    page.table(TagPage.root("plain"));
    html = page.html.toString();
    assertFalse(html.contains("vlMenu"));
    assertTrue(html.contains("\n<th align=\"right\">Amount</th>"));
    assertTrue(html.contains("<a href=\"/app/list.do?"));
    assertTrue(html.contains("<tr class=\"odd hierarchyRowStyle_1\">\n<td class=\"odd hierarchyRowStyle_1\">A</td>"
        + "\n<td class=\"odd hierarchyRowStyle_1\">Bob &amp; Co</td>\n<td align=\"right\" class=\"odd hierarchyRowStyle_1\">-</td>"));

    // A row's level counts the leading discriminators equal to the previous row's: (A,x), (A,y), (B,x), (B,x).
    MockHttpServletRequest request = TagPage.request();
    request.setAttribute("list", new DefaultListBackedValueList(Arrays.asList(new Object[] { TagPage.row("A", "x", null, 1),
        TagPage.row("A", "y", null, 1), TagPage.row("B", "x", null, 1), TagPage.row("B", "x", null, 1) }), new ValueListInfo()));
    root = TagPage.root(null);
    // The pipe separates the two discriminators: group first, then name.
    root.setHierarchyDiscriminators("group|name");
    new TagPage(request).table(root);
    // Row 1 matches row 0 on group only, so its level is 1. Row 3 matches row 2 on both group and
    // name, so its level is 2.
    assertEquals("[0, 1, 0, 2]", Arrays.asList(new Object[] { root.getHierarchyLevel(0), root.getHierarchyLevel(1),
        root.getHierarchyLevel(2), root.getHierarchyLevel(3) }).toString());

    root = TagPage.root(null);
    // The row values cannot resolve the path group.code, so the render must end in a JspException.
    root.setHierarchyDiscriminators("group.code");
    try {
      new TagPage(TagPage.request()).table(root);
      // This line is reached only if table() returned without throwing.
      fail();
    } catch (JspException e) {
      assertTrue(e.getMessage().contains("discriminadors"));
    }
  }
}
