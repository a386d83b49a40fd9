package net.gencat.ctti.canigo.services.web.spring.bind;

import org.springframework.web.bind.WebDataBinder;

/**
 * Hands out a new binder for each target, so binders (which keep their binding result) are never
 * shared between requests.
 */
public class WebDataBinderFactory {

  /**
   * @param target the object to bind onto
   * @param objectName the name of the target in the binding result
   * @return a new binder of the target
   */
  public WebDataBinder getInstance(Object target, String objectName) {
    return new WebDataBinder(target, objectName);
  }
}
