// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.util;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.web.util.HtmlUtils;

/**
 * Output and formatting helpers of the list tags.
 */
public final class JspUtils {

  private JspUtils() {
  }

  /** Writes the text (nothing if null) to the page's current writer. */
  public static void write(PageContext pageContext, String text) throws JspException {
    write(pageContext.getOut(), text);
  }

  /**
   * Writes the text (nothing if null) to the writer enclosing the current one: from inside a
   * buffered tag body, past the tag's own buffer.
   */
  public static void writePrevious(PageContext pageContext, String text) throws JspException {
    Writer out = pageContext.getOut();
    write(out instanceof BodyContent ? ((BodyContent) out).getEnclosingWriter() : out, text);
  }

  /** @return the nearest enclosing tag of the class, or null */
  public static Tag getParent(Tag tag, Class tagClass) {
    return TagSupport.findAncestorWithClass(tag, tagClass);
  }

  /**
   * @param value a cell value
   * @param format a DecimalFormat pattern for numbers, a SimpleDateFormat pattern for dates, or null
   * @param locale the locale of the symbols and names
   * @return the value formatted (toString without a pattern), HTML-escaped
   */
  public static String format(Object value, String format, Locale locale) {
    String text;
    if (format != null && value instanceof Number) {
      text = new DecimalFormat(format, new DecimalFormatSymbols(locale == null ? Locale.getDefault() : locale)).format(value);
    } else if (format != null && value instanceof Date) {
      text = new SimpleDateFormat(format, locale == null ? Locale.getDefault() : locale).format((Date) value);
    } else {
      text = String.valueOf(value);
    }
    return HtmlUtils.htmlEscape(text);
  }

  private static void write(Writer out, String text) throws JspException {
    if (text == null) {
      return;
    }
    try {
      out.write(text);
    } catch (IOException e) {
      throw new JspException("Cannot write to the page", e);
    }
  }
}
