package net.gencat.ctti.canigo.services.web.spring.util;

import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * Spring's WebApplicationContextUtils (getWebApplicationContext, getRequiredWebApplicationContext)
 * plus a lookup of a bean by type.
 */
public abstract class WebApplicationContextUtils extends org.springframework.web.context.support.WebApplicationContextUtils {

  /**
   * A bean of the given type (or a subtype) from the web application context or its ancestors;
   * null when there is no context or no such bean. With several, the first defined.
   */
  public static Object getBeanOfType(ServletContext servletContext, Class type) {
    WebApplicationContext context = getWebApplicationContext(servletContext);
    if (context == null) {
      return null;
    }
    Map beans = BeanFactoryUtils.beansOfTypeIncludingAncestors(context, type);
    return beans.isEmpty() ? null : beans.values().iterator().next();
  }
}
