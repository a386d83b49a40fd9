// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.mlw.vlh.web.tag.support.Attributes;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.tag.support.DisplayProvider;
import net.mlw.vlh.web.tag.support.Spacer;
import net.mlw.vlh.web.util.JspUtils;

/**
 * Row of a list table: evaluates its body once per entry of the root tag's list, with the entry
 * in page scope under {@code bean}. The column tags register their {@link ColumnInfo} during the
 * first row, after which the header is written; an empty list still evaluates the body once (no
 * bean) so the header is written. A {@link Spacer} entry ends the rows.
 */
public class DefaultRowTag extends BodyTagSupport {

  private static final long serialVersionUID = 1L;

  /** The enclosing root tag. */
  protected ValueListSpaceTag _parent;

  /** 0-based index of the row whose body is being evaluated. */
  protected int currentRowNumber;

  /** Columns registered during the first row. */
  protected List columns = new ArrayList();

  /** The entry of the current row, null when there is none. */
  protected Object beanInPageScope;

  /** Page attribute name of the current entry. */
  protected String bean;

  private final Attributes cellAttributes = new Attributes();

  public int doStartTag() throws JspException {
    _parent = (ValueListSpaceTag) JspUtils.getParent(this, ValueListSpaceTag.class);
    if (_parent == null) {
      throw new JspException("The row tag must be inside a ValueList root tag.");
    }
    currentRowNumber = 0;
    columns.clear();
    cellAttributes.reset();
    bindRow();
    return EVAL_BODY_BUFFERED;
  }

  /** Writes the header after the first row's body, then each row's body, between the provider's row markup. */
  public int doAfterBody() throws JspException {
    DisplayProvider provider = getDisplayProvider();
    if (currentRowNumber == 0) {
      JspUtils.writePrevious(pageContext, provider.getHeaderRowPreProcess());
      for (Iterator it = columns.iterator(); it.hasNext();) {
        ColumnInfo info = (ColumnInfo) it.next();
        JspUtils.writePrevious(pageContext, provider.getHeaderCellPreProcess(info, _parent.getValueList().getValueListInfo()));
        JspUtils.writePrevious(pageContext, provider.getHeaderLabel(info, _parent.getTableInfo(),
            _parent.getValueList().getValueListInfo(), _parent.getTableInfo().getParameters()));
        JspUtils.writePrevious(pageContext, provider.getHeaderCellPostProcess());
      }
      JspUtils.writePrevious(pageContext, provider.getHeaderRowPostProcess());
    }
    if (beanInPageScope == null || beanInPageScope instanceof Spacer) {
      return SKIP_BODY;
    }
    appendClassCellAttribute(getRowStyleClass());
    JspUtils.writePrevious(pageContext, provider.getRowPreProcess(getCellAttributes()));
    if (bodyContent != null) {
      JspUtils.writePrevious(pageContext, bodyContent.getString());
      bodyContent.clearBody();
    }
    JspUtils.writePrevious(pageContext, provider.getRowPostProcess());
    currentRowNumber++;
    return processIteration();
  }

  /**
   * Moves to the entry at {@link #currentRowNumber}.
   *
   * @return EVAL_BODY_AGAIN if there is one (and it is no Spacer), else SKIP_BODY
   */
  protected int processIteration() {
    cellAttributes.reset();
    bindRow();
    return beanInPageScope == null || beanInPageScope instanceof Spacer ? SKIP_BODY : EVAL_BODY_AGAIN;
  }

  /** @return the root tag's provider */
  public DisplayProvider getDisplayProvider() {
    return _parent.getDisplayProvider();
  }

  /** @return the current row's class: the style prefix followed by "even" or "odd" (first row even) */
  public String getRowStyleClass() {
    String prefix = _parent.getConfig().getStylePrefix();
    return (prefix == null ? "" : prefix) + (currentRowNumber % 2 == 0 ? "even" : "odd");
  }

  /** @return the current row's HTML attributes */
  public Attributes getCellAttributes() {
    return cellAttributes;
  }

  /** Adds a class to the row's class attribute (unless it is empty or already there). */
  public void appendClassCellAttribute(String styleClass) {
    DefaultColumnTag.appendClass(cellAttributes, styleClass);
  }

  public void addColumnInfo(ColumnInfo info) {
    columns.add(info);
  }

  public int getCurrentRowNumber() {
    return currentRowNumber;
  }

  public String getBeanName() {
    return bean;
  }

  /** @param bean page attribute name of the current entry */
  public void setBean(String bean) {
    this.bean = bean;
  }

  private void bindRow() {
    List list = _parent.getValueList().getList();
    beanInPageScope = currentRowNumber < list.size() ? list.get(currentRowNumber) : null;
    if (bean != null && beanInPageScope != null) {
      pageContext.setAttribute(bean, beanInPageScope);
    } else if (bean != null) {
      pageContext.removeAttribute(bean, PageContext.PAGE_SCOPE);
    }
  }
}
