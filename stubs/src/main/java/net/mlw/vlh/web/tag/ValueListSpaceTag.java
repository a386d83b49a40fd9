// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import net.mlw.vlh.ValueList;
import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.tag.support.DisplayProvider;
import net.mlw.vlh.web.tag.support.HtmlDisplayProvider;
import net.mlw.vlh.web.tag.support.ValueListNullSpacer;
import net.mlw.vlh.web.util.JspUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Root of a list table: finds the ValueList named by {@code value} (in {@code scope}, or in any
 * scope), builds the table's {@link TableInfo} and, for an HTML provider, wraps its body in a
 * table element. Attributes: id (suffix of the table's request parameters), value, scope (page,
 * request, session, application), url (target of the table's links; by default the URI
 * the browser asked for),
 * configName (the ValueListConfigBean bean; by default the only one in the web application
 * context, else a default configuration).
 */
public class ValueListSpaceTag extends TagSupport {

  private static final long serialVersionUID = 1L;

  protected static final Log LOGGER = LogFactory.getLog(ValueListSpaceTag.class);

  private String value;

  private String scope;

  private String url;

  private String configName;

  private ValueListConfigBean config;

  private ValueList valueList;

  private TableInfo tableInfo;

  private Map parameters = new LinkedHashMap();

  public int doStartTag() throws JspException {
    Object found = value == null ? null
        : scope == null ? pageContext.findAttribute(value) : pageContext.getAttribute(value, scopeOf(scope));
    if (found instanceof ValueList) {
      valueList = (ValueList) found;
    } else {
      LOGGER.warn("No ValueList named '" + value + "', the table has no rows.");
      valueList = new ValueListNullSpacer();
    }
    parameters = new LinkedHashMap();
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    // Behind a forward (action to JSP) the links go to the URI the browser asked for.
    String forwarded = (String) request.getAttribute("javax.servlet.forward.request_uri");
    String target = url != null ? url : forwarded != null ? forwarded : request.getRequestURI();
    tableInfo = new TableInfo(getId() == null ? "" : getId(), value, target, parameters, pageContext, getConfig());
    if (getDisplayProvider() instanceof HtmlDisplayProvider) {
      JspUtils.write(pageContext, "<table" + (getId() == null ? "" : " id=\"" + getId() + "\"") + ">");
    }
    return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspException {
    if (getDisplayProvider() instanceof HtmlDisplayProvider) {
      JspUtils.write(pageContext, "\n</table>");
    }
    return EVAL_PAGE;
  }

  /** @return the configuration, looked up on first use */
  public ValueListConfigBean getConfig() {
    if (config == null) {
      WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(pageContext.getServletContext());
      if (context != null && configName != null) {
        config = (ValueListConfigBean) context.getBean(configName, ValueListConfigBean.class);
      } else if (context != null) {
        Map beans = context.getBeansOfType(ValueListConfigBean.class);
        Iterator it = beans.values().iterator();
        config = beans.size() == 1 ? (ValueListConfigBean) it.next() : null;
      }
      if (config == null) {
        config = new ValueListConfigBean();
        config.setApplicationContext(context);
      }
    }
    return config;
  }

  /** @return the "html" provider of the configuration, else the default one */
  public DisplayProvider getDisplayProvider() {
    DisplayProvider provider = getConfig().getDisplayProvider("html");
    return provider != null ? provider : ValueListConfigBean.DEFAULT_DISPLAY_PROVIDER;
  }

  /** @return the list shown (an empty {@link ValueListNullSpacer} when none was found) */
  public ValueList getValueList() {
    return valueList;
  }

  public TableInfo getTableInfo() {
    return tableInfo;
  }

  /** Adds a value to a parameter the table's links carry. */
  public void addParam(String name, String paramValue) {
    String[] old = (String[]) parameters.get(name);
    String[] values = new String[old == null ? 1 : old.length + 1];
    if (old != null) {
      System.arraycopy(old, 0, values, 0, old.length);
    }
    values[values.length - 1] = paramValue;
    parameters.put(name, values);
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setConfigName(String configName) {
    this.configName = configName;
    this.config = null;
  }

  public void release() {
    super.release();
    value = null;
    scope = null;
    url = null;
    configName = null;
    config = null;
    valueList = null;
    tableInfo = null;
  }

  private static int scopeOf(String scope) {
    if ("request".equals(scope)) {
      return PageContext.REQUEST_SCOPE;
    }
    if ("session".equals(scope)) {
      return PageContext.SESSION_SCOPE;
    }
    return "application".equals(scope) ? PageContext.APPLICATION_SCOPE : PageContext.PAGE_SCOPE;
  }
}
