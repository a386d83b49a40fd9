package net.gencat.ctti.canigo.services.web.taglib.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.util.ReflectionUtils;

/**
 * Helpers of the tags.
 */
public class TagUtil {

  /**
   * Gives a tag the defaults configured for its class: a bean of the tag's class in the web
   * application context (e.g. a ButtonTag bean holding the i18nService and validationService). Each
   * of its non-null object properties is copied onto the tag where the tag's own value is null, so
   * the attributes written on the page win. Without such a bean the tag is left as it is.
   */
  public static void copyConfiguration(Tag tag) {
    Object defaults = WebApplicationContextUtils.getBeanOfType(getPageContext(tag).getServletContext(), tag.getClass());
    if (defaults == null) {
      return;
    }
    BeanWrapper source = new BeanWrapperImpl(defaults);
    BeanWrapper target = new BeanWrapperImpl(tag);
    PropertyDescriptor[] descriptors = source.getPropertyDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      String name = descriptors[i].getName();
      if (descriptors[i].getPropertyType() == null || descriptors[i].getPropertyType().isPrimitive()
          || !source.isReadableProperty(name) || !target.isWritableProperty(name)) {
        continue;
      }
      try {
        Object value = source.getPropertyValue(name);
        if (value != null && target.getPropertyValue(name) == null) {
          target.setPropertyValue(name, value);
        }
      } catch (BeansException e) {
        // A property whose accessors fail outside a page is not a configurable default.
      }
    }
  }

  private static PageContext getPageContext(Tag tag) {
    Field field = ReflectionUtils.findField(TagSupport.class, "pageContext");
    ReflectionUtils.makeAccessible(field);
    return (PageContext) ReflectionUtils.getField(field, tag);
  }
}
