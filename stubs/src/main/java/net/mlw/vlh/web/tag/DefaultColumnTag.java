// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.tag.support.Attributes;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.tag.support.DisplayProvider;
import net.mlw.vlh.web.util.JspUtils;

/**
 * Column of a list table: during the first row registers its {@link ColumnInfo} (title, or the
 * message of titleKey) with the row tag; writes its cell (its body) through the root tag's
 * provider. {@code attributes} (e.g. {@code align="right"}) go on the header and on the cells.
 */
public class DefaultColumnTag extends BodyTagSupport {

  private static final long serialVersionUID = 1L;

  /** Header label. */
  protected String title;

  /** Message key of the header label. */
  protected String titleKey;

  private String attributes;

  private final Attributes cellAttributes = new Attributes();

  public int doStartTag() throws JspException {
    return EVAL_BODY_BUFFERED;
  }

  public int doEndTag() throws JspException {
    DefaultRowTag row = (DefaultRowTag) JspUtils.getParent(this, DefaultRowTag.class);
    if (row == null) {
      throw new JspException("The column tag must be inside a ValueList row tag.");
    }
    if (row.getCurrentRowNumber() == 0) {
      ValueListConfigBean config = row._parent.getConfig();
      String label = titleKey == null ? title : config.getMessageSource().getMessage(titleKey, null, titleKey,
          config.getLocaleResolver().resolveLocale((HttpServletRequest) pageContext.getRequest()));
      row.addColumnInfo(new ColumnInfo(config.getDisplayHelper().help(pageContext, label), null, null, attributes));
    }
    appendClassCellAttribute(row.getRowStyleClass());
    DisplayProvider provider = row.getDisplayProvider();
    String body = bodyContent == null ? "" : bodyContent.getString().trim();
    JspUtils.write(pageContext, provider.getCellPreProcess(cellAttributes)
        + (provider.doesIncludeBodyContent() ? body : "") + provider.getCellPostProcess());
    if (bodyContent != null) {
      bodyContent.clearBody();
    }
    resetAttributes();
    return EVAL_PAGE;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleKey(String titleKey) {
    this.titleKey = titleKey;
  }

  /** @return the HTML attributes of the header cell, or null */
  public String getAttributes() {
    return attributes;
  }

  /** @param attributes HTML attributes of the header and the cells */
  public void setAttributes(String attributes) {
    this.attributes = attributes;
    cellAttributes.reset();
    if (attributes != null) {
      cellAttributes.setCellAttributes(attributes);
    }
  }

  /** @return the current cell's HTML attributes */
  public Attributes getCellAttributes() {
    return cellAttributes;
  }

  /** Adds a class to the cell's class attribute (unless it is empty or already there). */
  public void appendClassCellAttribute(String styleClass) {
    appendClass(cellAttributes, styleClass);
  }

  /** Forgets the attributes, for the next use of the tag. */
  protected void resetAttributes() {
    attributes = null;
    cellAttributes.reset();
  }

  static void appendClass(Attributes attributes, String styleClass) {
    if (styleClass == null || styleClass.trim().length() == 0) {
      return;
    }
    String current = (String) attributes.getMap().get("class");
    if (current == null || current.trim().length() == 0) {
      attributes.setCellAttribute("class", styleClass.trim());
    } else if ((" " + current + " ").indexOf(" " + styleClass.trim() + " ") == -1) {
      attributes.setCellAttribute("class", current + " " + styleClass.trim());
    }
  }
}
