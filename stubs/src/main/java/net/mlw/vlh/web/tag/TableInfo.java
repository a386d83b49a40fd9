// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag;

import java.util.Map;

import javax.servlet.jsp.PageContext;

import net.mlw.vlh.web.ValueListConfigBean;

/**
 * What the display providers know of the table being rendered.
 */
public class TableInfo {

  private final String id;

  private final String name;

  private final String url;

  private final Map parameters;

  private final PageContext pageContext;

  private final ValueListConfigBean config;

  /**
   * @param id the table id, suffix of its request parameters ("" if none)
   * @param name the name the list was found under
   * @param url the url the table's links go to
   * @param parameters the parameters the links carry, name to String[] (live)
   * @param pageContext the page
   * @param config the tags' configuration
   */
  public TableInfo(String id, String name, String url, Map parameters, PageContext pageContext,
      ValueListConfigBean config) {
    this.id = id;
    this.name = name;
    this.url = url;
    this.parameters = parameters;
    this.pageContext = pageContext;
    this.config = config;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public Map getParameters() {
    return parameters;
  }

  public PageContext getPageContext() {
    return pageContext;
  }

  public ValueListConfigBean getConfig() {
    return config;
  }
}
