/*
 * Drives JSP tags the way a container does, on top of Spring's mock page context. request() builds
 * a fresh web application for each request, with messages, display providers, i18n and a date
 * editor, and places a three-row list in request scope. root() and table() assemble the list
 * page's tags. run() walks each tag through start, body, iteration and end. getOut, pushBody and
 * popBody share one writer stack, whose bottom writer fills html. The flags actions and
 * plainTitles are read only while table() builds its columns, so they must be set before it is
 * called.
 */
package es.lannefen.canigo.services.web.vlh.tag;

import es.lannefen.canigo.services.web.vlh.tag.support.ASCIIDisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.ExcelDisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.HtmlDisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.PdfDisplayProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

import net.gencat.ctti.canigo.services.i18n.impl.SpringI18nServiceImpl;
import net.gencat.ctti.canigo.services.i18n.spring.beans.propertyeditors.CustomDateEditor;
import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.ValueListConfigBean;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A JSP page the tests drive tags on as a container would (with a body stack), in a web
 * application whose context holds the ValueList configuration, providers, i18n and date editors.
 */
public class TagPage extends MockPageContext {

  /**
   * Receives only what is written to the bottom writer. Text kept in a body buffer reaches it only
   * when a tag writes that buffer out.
   */
  public final StringWriter html = new StringWriter();
  public final MockHttpServletRequest request;
  /**
   * Stack of writers. The last element is the current out, and the first is the page writer added
   * by the constructor.
   */
  private final LinkedList outs = new LinkedList();

  /** Whether table() adds a column with no property (an "actions" column) after the name. */
  public boolean actions;

  /** Whether table()'s columns get their title as plain text instead of a key (the actions column none). */
  public boolean plainTitles;

  /**
   * Callback for a tag's body. run() may call it once for each iteration the tag asks for.
   */
  public interface Content {
    void run() throws Exception;
  }

  public TagPage(MockHttpServletRequest request) {
    // Takes the servlet context from the request's session, so the page shares the application
    // context built by request().
    super(request.getSession().getServletContext(), request, new MockHttpServletResponse());
    this.request = request;
    outs.add(new MockJspWriter(new PrintWriter(html)));
  }

  /** A request of the application, with the list "list" (3 rows, sorted by name) in request scope. */
  public static MockHttpServletRequest request() throws IOException {
    // Each call builds a new application context and a new temporary logo file.
    MockHttpServletRequest request = new MockHttpServletRequest(application(), "GET", "/app/list.do");
    request.setContextPath("/app");
    // Marks "name" as sorted ascending, which drives the Name header's reverse link, and records a
    // total of 3 entries.
    ValueListInfo info = new ValueListInfo("name", ValueListInfo.ASCENDING);
    info.setTotalNumberOfEntries(3);
    request.setAttribute("list", new DefaultListBackedValueList(Arrays.asList(new Object[] {
        row("A", "Ann", new Double(1200.5), 31), row("A", "Bob & Co", null, 1), row("B", "Cid", new Integer(7), 2) }), info));
    return request;
  }

  /**
   * Keys are inserted in the order group, name, amount, born. Month 0 is January, so day 31 gives
   * 31 January 2000.
   */
  static Map row(String group, String name, Number amount, int day) {
    Map row = new LinkedHashMap();
    row.put("group", group);
    row.put("name", name);
    row.put("amount", amount);
    row.put("born", new GregorianCalendar(2000, 0, day).getTime());
    return row;
  }

  private static MockServletContext application() throws IOException {
    MockServletContext sc = new MockServletContext();
    StaticWebApplicationContext wac = new StaticWebApplicationContext();
    wac.setServletContext(sc);
    // Alternating message keys and their English texts. The loop steps by 2, so each key must be
    // followed by its text.
    String[] m = {"col.group", "Group", "col.name", "Name", "col.amount", "Amount", "col.born", "Born", "filter", "Filters",
        "col.actions", "Actions"};
    for (int i = 0; i < m.length; i += 2) {
      wac.getStaticMessageSource().addMessage(m[i], Locale.ENGLISH, m[i + 1]);
    }
    // Refers by name to the context's static message source, which holds the messages added above.
    wac.registerSingleton("i18nService", SpringI18nServiceImpl.class,
        props("messageSource", new RuntimeBeanReference("messageSource"), "defaultLocale", Locale.ENGLISH));
    // The extended provider, told to treat col.amount as a hidden column, as the filter menu
    // output shows.
    wac.registerSingleton("htmlProvider", HtmlDisplayProvider.class, props("hiddenColumns", "col.amount"));
    wac.registerSingleton("plainProvider", net.mlw.vlh.web.tag.support.HtmlDisplayProvider.class);
    Object i18n = new RuntimeBeanReference("i18nService");
    File logo = File.createTempFile("logo", ".png");
    logo.deleteOnExit();
    ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", logo);
    // Registered as prototypes, so each lookup of these three providers yields a new instance.
    wac.registerPrototype("excelProvider", ExcelDisplayProvider.class, props("i18nService", i18n));
    wac.registerPrototype("pdfProvider", PdfDisplayProvider.class,
        props("i18nService", i18n, "displayHeader", "true", "headerImage", logo.toURI().toString()));
    wac.registerPrototype("asciiProvider", ASCIIDisplayProvider.class,
        props("i18nService", i18n, "columnDelimiter", "tab", "fileFormat", "unix"));
    // Maps each display name accepted by setDisplay to a provider bean name, for example "pdf" to
    // "pdfProvider".
    Map providers = new HashMap();
    String[] names = {"html", "plain", "excel", "pdf", "ascii"};
    for (int i = 0; i < names.length; i++) {
      providers.put(names[i], names[i] + "Provider");
    }
    wac.registerSingleton("valueListConfig", ValueListConfigBean.class, props("displayProviders", providers));
    CustomDateEditor dates = new CustomDateEditor();
    dates.setLocaleDatePatternsMap(Collections.singletonMap("en", "dd/MM/yyyy"));
    // Keyed by class name. The editor formats dates for locale "en" as dd/MM/yyyy.
    wac.getBeanFactory().registerSingleton("customEditors", Collections.singletonMap("java.util.Date", dates));
    // Refresh only after every registration. Publishing the context under the root attribute then
    // lets WebApplicationContextUtils find it, as column() does.
    wac.refresh();
    sc.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    return sc;
  }

  /**
   * Pairs of property name and value. Each name must be a String, or the cast fails.
   */
  private static MutablePropertyValues props(Object... pairs) {
    MutablePropertyValues pv = new MutablePropertyValues();
    for (int i = 0; i < pairs.length; i += 2) {
      pv.addPropertyValue((String) pairs[i], pairs[i + 1]);
    }
    return pv;
  }

  /** The list page's root tag over "list" with the given provider name (null: the html default). */
  public static RootTag root(String display) {
    // The id "list" is the suffix of every generated id and parameter, for example vlCollist and
    // sortColumnlist.
    RootTag root = new RootTag();
    root.setId("list");
    root.setValue("list");
    root.setScope("request");
    root.setUrl("/app/list.do");
    root.setDisplay(display);
    root.setFilterKey("filter");
    root.setHierarchyDiscriminators("group");
    return root;
  }

  /** Renders root, a row over the entries as "row" and the four columns of the list page. */
  public RootTag table(RootTag root) throws Exception {
    // Nesting is root, then row, then columns. The order of the columns gives their indexes: group
    // 0, name 1, amount 2 and born 3. An actions column shifts amount and born up by one.
    RowTag row = new RowTag();
    row.setBean("row");
    run(root, null, () -> run(row, root, () -> {
      run(column("col.group", "group", null), row, null);
      ColumnTag name = column("col.name", "name", "asc");
      name.setEmphasisPattern("hot");
      run(name, row, null);
      if (actions) {
        // The actions column has no property. With plainTitles it has no title either, because
        // column() maps a null key to a null title.
        run(column(plainTitles ? null : "col.actions", null, null), row, null);
      }
      ColumnTag amount = column("col.amount", "amount", null);
      amount.setFormat("#,##0.00");
      amount.setSum("total");
      amount.setDefault("-");
      amount.setAttributes("align=\"right\"");
      run(amount, row, null);
      run(column("col.born", "born", "desc"), row, null);
    }));
    return root;
  }

  private ColumnTag column(String titleKey, String property, String sortable) {
    ColumnTag column = new ColumnTag();
    if (plainTitles) {
      // The title is resolved in English while the column is built, from the context published by
      // request().
      column.setTitle(titleKey == null ? null : WebApplicationContextUtils.getWebApplicationContext(getServletContext())
          .getMessage(titleKey, null, Locale.ENGLISH));
    } else {
      column.setTitleKey(titleKey);
    }
    column.setProperty(property);
    column.setSortable(sortable);
    return column;
  }

  /** Runs a tag as a JSP container does: start, the body while the tag asks for it (buffered if asked), end. */
  public void run(Tag tag, Tag parent, Content body) throws Exception {
    tag.setPageContext(this);
    tag.setParent(parent);
    int start = tag.doStartTag();
    if (start != Tag.SKIP_BODY) {
      // The body is buffered only when the tag both asks for EVAL_BODY_BUFFERED and is a BodyTag.
      // The buffer is pushed before doInitBody so that init output lands in it.
      boolean buffered = start == BodyTag.EVAL_BODY_BUFFERED && tag instanceof BodyTag;
      if (buffered) {
        ((BodyTag) tag).setBodyContent(pushBody());
        ((BodyTag) tag).doInitBody();
      }
      // Once started, the body runs at least once, then repeats while an IterationTag such as the
      // row tag returns EVAL_BODY_AGAIN.
      do {
        if (body != null) {
          body.run();
        }
      } while (tag instanceof IterationTag && ((IterationTag) tag).doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
      if (buffered) {
        // The buffer is popped before doEndTag, so the end tag writes to the enclosing writer.
        popBody();
      }
    }
    // doEndTag is called whether or not the body ran, and its return value is ignored.
    tag.doEndTag();
  }

  public JspWriter getOut() {
    return (JspWriter) outs.getLast();
  }

  public BodyContent pushBody() {
    // The new buffer's enclosing writer is whatever writer is current when it is pushed.
    BodyContent body = new Body(getOut());
    outs.add(body);
    return body;
  }

  public JspWriter popBody() {
    outs.removeLast();
    return getOut();
  }

  /** A tag body buffer, as a container's BodyContent. */
  static class Body extends BodyContent {
    private StringWriter buffer = new StringWriter();

    Body(JspWriter enclosing) {
      super(enclosing);
    }

    public void write(char[] c, int off, int len) { buffer.write(c, off, len); }
    public String getString() { return buffer.toString(); }
    /**
     * Replaces the buffer, dropping everything written so far.
     */
    public void clear() { buffer = new StringWriter(); }
    public void clearBuffer() { clear(); }
    public Reader getReader() { return new StringReader(getString()); }
    public void writeOut(Writer out) throws IOException { out.write(getString()); }
    public void close() { }
    public int getRemaining() { return 0; }
    public void newLine() throws IOException { write("\n"); }
    public void println() throws IOException { newLine(); }
    public void print(boolean v) throws IOException { write(String.valueOf(v)); }
    public void println(boolean v) throws IOException { print(v); newLine(); }
    public void print(char v) throws IOException { write(String.valueOf(v)); }
    public void println(char v) throws IOException { print(v); newLine(); }
    public void print(int v) throws IOException { write(String.valueOf(v)); }
    public void println(int v) throws IOException { print(v); newLine(); }
    public void print(long v) throws IOException { write(String.valueOf(v)); }
    public void println(long v) throws IOException { print(v); newLine(); }
    public void print(float v) throws IOException { write(String.valueOf(v)); }
    public void println(float v) throws IOException { print(v); newLine(); }
    public void print(double v) throws IOException { write(String.valueOf(v)); }
    public void println(double v) throws IOException { print(v); newLine(); }
    public void print(char[] v) throws IOException { write(String.valueOf(v)); }
    public void println(char[] v) throws IOException { print(v); newLine(); }
    public void print(String v) throws IOException { write(String.valueOf(v)); }
    public void println(String v) throws IOException { print(v); newLine(); }
    public void print(Object v) throws IOException { write(String.valueOf(v)); }
    public void println(Object v) throws IOException { print(v); newLine(); }
  }
}
