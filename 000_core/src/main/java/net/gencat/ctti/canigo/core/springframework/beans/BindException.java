package net.gencat.ctti.canigo.core.springframework.beans;

import java.beans.PropertyEditor;
import java.util.Iterator;
import java.util.Map;

import org.springframework.validation.BindingResult;

/**
 * Spring's BindException that can be given the application's custom editors (Class to
 * PropertyEditor), so the field values it shows are formatted with them.
 */
public class BindException extends org.springframework.validation.BindException {

  private static final long serialVersionUID = 1L;

  public BindException(BindingResult bindingResult) {
    super(bindingResult);
  }

  public BindException(Object target, String objectName) {
    super(target, objectName);
  }

  public void setCustomEditors(Map customEditors) {
    for (Iterator it = customEditors.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      getPropertyEditorRegistry().registerCustomEditor((Class) entry.getKey(), (PropertyEditor) entry.getValue());
    }
  }
}
