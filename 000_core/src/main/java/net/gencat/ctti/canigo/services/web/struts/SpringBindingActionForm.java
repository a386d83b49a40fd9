package net.gencat.ctti.canigo.services.web.struts;

import net.gencat.ctti.canigo.core.springframework.beans.BindException;

import org.apache.struts.action.ActionForm;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * Struts form backed by a plain object (the target): the exposed object, or else a new instance of
 * pojoClassName, created on first use.
 */
public class SpringBindingActionForm extends ActionForm {

  private static final long serialVersionUID = 1L;

  private Object target;

  private String pojoClassName;

  private BindException errors;

  public SpringBindingActionForm() {
  }

  /**
   * Makes pojo the target of this form.
   */
  public void expose(Object pojo) {
    this.target = pojo;
  }

  public Object getTarget() {
    if (target == null && pojoClassName != null) {
      try {
        target = BeanUtils.instantiateClass(ClassUtils.forName(pojoClassName));
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("Form class not found: " + pojoClassName, e);
      }
    }
    return target;
  }

  public String getPojoClassName() {
    return pojoClassName;
  }

  public void setPojoClassName(String pojoClassName) {
    this.pojoClassName = pojoClassName;
  }

  public BindException getErrors() {
    return errors;
  }

  public void setErrors(BindException errors) {
    this.errors = errors;
  }
}
