package net.gencat.ctti.canigo.services.validation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.SystemException;
import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Form;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorException;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springmodules.validation.commons.MessageUtils;
import org.springmodules.validation.commons.ValidatorFactory;

/**
 * Runs the commons-validator rules of a named form (validatorFactory) on a bean.
 */
public class ValidationService {

  private ValidatorFactory validatorFactory;

  private I18nService i18nService;

  /** Each rule's message key as configured, before any rule set its own. */
  private Map configuredMsgs;

  /**
   * Validates bean against the form beanName in the current locale. Every rule that fails gives one
   * FieldError on its field, coded with the message key of the field's msg for that rule or else
   * the rule's msg (which a rule may set while it runs for that field), with the rule's arguments
   * and, as default message, their text in the current locale (null when the key has none). What
   * the rules write into the Errors they receive is not part of the result.
   */
  public Errors getValidationResults(String beanName, Object bean) {
    BindException errors = new BindException(bean, beanName);
    Validator validator = validatorFactory.getValidator(beanName, bean, new BindException(bean, beanName));
    Locale locale = i18nService.getCurrentLocale();
    validator.setParameter(Validator.LOCALE_PARAM, locale);
    ValidatorResources resources = validatorFactory.getValidatorResources();
    Form form = resources.getForm(locale, beanName);
    if (form == null) {
      return errors;
    }
    synchronized (this) {
      if (configuredMsgs == null) {
        configuredMsgs = new HashMap();
        for (Iterator actions = resources.getValidatorActions().values().iterator(); actions.hasNext();) {
          ValidatorAction va = (ValidatorAction) actions.next();
          configuredMsgs.put(va, va.getMsg());
        }
      }
      // The rules write their message key into the shared ValidatorAction: each field runs alone,
      // from the configured keys, and its keys are read before the next field runs.
      for (Iterator fields = form.getFields().iterator(); fields.hasNext();) {
        for (Iterator actions = configuredMsgs.entrySet().iterator(); actions.hasNext();) {
          Map.Entry action = (Map.Entry) actions.next();
          ((ValidatorAction) action.getKey()).setMsg((String) action.getValue());
        }
        validator.setFieldName(((Field) fields.next()).getKey());
        ValidatorResults results;
        try {
          results = validator.validate();
        } catch (ValidatorException e) {
          throw new SystemException(e, ValidationService.class.getPackage().getName() + ".validationError",
              new Object[] { beanName }, Layer.SERVICES);
        }
        for (Iterator properties = results.getPropertyNames().iterator(); properties.hasNext();) {
          ValidatorResult result = results.getValidatorResult((String) properties.next());
          Field field = result.getField();
          for (Iterator actions = result.getActions(); actions.hasNext();) {
            String action = (String) actions.next();
            if (!result.isValid(action)) {
              ValidatorAction va = resources.getValidatorAction(action);
              String key = MessageUtils.getMessageKey(va, field);
              Object[] args = MessageUtils.getArgs(va, field);
              errors.rejectValue(field.getKey(), key, args, getMessage(key, args));
            }
          }
        }
      }
    }
    return errors;
  }

  /** The text of key with args in the current locale, or null when the key has no message. */
  private String getMessage(String key, Object[] args) {
    try {
      return i18nService.getMessage(key, args);
    } catch (I18nServiceException e) {
      return null;
    }
  }

  public ValidatorFactory getValidatorFactory() {
    return validatorFactory;
  }

  public void setValidatorFactory(ValidatorFactory validatorFactory) {
    this.validatorFactory = validatorFactory;
  }

  public I18nService getI18nService() {
    return i18nService;
  }

  public void setI18nService(I18nService i18nService) {
    this.i18nService = i18nService;
  }
}
