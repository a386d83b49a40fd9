package es.lannefen.canigo.services.webflow.action;

import java.io.Serializable;

import net.gencat.ctti.canigo.core.springframework.beans.BindException;

import org.springframework.util.ClassUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.webflow.action.FormObjectAccessor;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;

/**
 *         Factory class used to create the FormObjectAccessor.
 *         <p>
 *         Overrides putFormErrors in order to use a serializable BindException
 *         </p>
 */
public class FormObjectAccessorFactory {

  /**
   * Builds a new accessor on every call; it holds no state between requests.
   */
  public static FormObjectAccessor getFormObjectAccessor(RequestContext context) {
    return new FormObjectAccessor(context) {

      /**
       * <p>
       * Replaces current binding result with a modified version that implements Serializable.
       * </p>
       */
      public void putFormErrors(Errors errors, ScopeType scopeType) {
        // Only the framework's own BindException is swapped for a serializable Spring one; any
        // other Errors type passes through unchanged.
        if (errors instanceof BindException) {
          // The replacement is built from the current form object and takes every incoming error.
          org.springframework.validation.BindException serializableErrors = SerializableBindExceptionFactory.newInstance(getCurrentFormObject());
          for (Object error : errors.getAllErrors()) {
            serializableErrors.addError((ObjectError) error);
          }
          errors = serializableErrors;
        }
        super.putFormErrors(errors, scopeType);
      }

    };
  }

  /**
   * Helper class to create BindException.
   * 
   */
  private static class SerializableBindExceptionFactory {

    public static org.springframework.validation.BindException newInstance(Object formObject) {
      // A null or non-Serializable form object is replaced by an empty Serializable placeholder,
      // so the exception can be stored in serialized scopes.
      final Object target = formObject == null || !(formObject instanceof Serializable) ? new Serializable() {

        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = 1L;

      } : formObject;

      // The object name still comes from the real form class, e.g. UserForm gives "userForm"; a
      // null form object takes its name from this helper class.
      final Class c = formObject != null ? formObject.getClass() : SerializableBindExceptionFactory.class;
      return new org.springframework.validation.BindException(target, ClassUtils.getShortNameAsProperty(c));
    }

  }

}
