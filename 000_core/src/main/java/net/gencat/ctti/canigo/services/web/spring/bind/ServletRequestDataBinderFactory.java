package net.gencat.ctti.canigo.services.web.spring.bind;

import org.springframework.web.bind.ServletRequestDataBinder;

/**
 * Hands out a new request binder for each target, so binders (which keep their binding result) are
 * never shared between requests. Configured as the bean "servletRequestDataBinderFactory".
 */
public class ServletRequestDataBinderFactory {

  /**
   * @param target the object to bind onto
   * @param objectName the name of the target in the binding result
   * @return a new binder of the target
   */
  public ServletRequestDataBinder getInstance(Object target, String objectName) {
    return new ServletRequestDataBinder(target, objectName);
  }
}
