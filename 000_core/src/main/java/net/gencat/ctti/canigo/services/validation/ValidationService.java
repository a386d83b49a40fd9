package net.gencat.ctti.canigo.services.validation;

import java.util.Iterator;

import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.SystemException;
import net.gencat.ctti.canigo.services.i18n.I18nService;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorException;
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

  /**
   * Validates bean against the form beanName in the current locale. Every rule that fails gives one
   * FieldError on its field, coded with the message key of the field's msg for that rule or else
   * the rule's msg (which a rule may set while it runs), with the rule's arguments. What the rules
   * write into the Errors they receive is not part of the result.
   */
  public Errors getValidationResults(String beanName, Object bean) {
    BindException errors = new BindException(bean, beanName);
    Validator validator = validatorFactory.getValidator(beanName, bean, new BindException(bean, beanName));
    validator.setParameter(Validator.LOCALE_PARAM, i18nService.getCurrentLocale());
    ValidatorResults results;
    try {
      results = validator.validate();
    } catch (ValidatorException e) {
      throw new SystemException(e, ValidationService.class.getPackage().getName() + ".validationError", new Object[] { beanName },
          Layer.SERVICES);
    }
    for (Iterator properties = results.getPropertyNames().iterator(); properties.hasNext();) {
      ValidatorResult result = results.getValidatorResult((String) properties.next());
      Field field = result.getField();
      for (Iterator actions = result.getActions(); actions.hasNext();) {
        String action = (String) actions.next();
        if (!result.isValid(action)) {
          ValidatorAction va = validatorFactory.getValidatorResources().getValidatorAction(action);
          errors.rejectValue(field.getKey(), MessageUtils.getMessageKey(va, field), MessageUtils.getArgs(va, field), null);
        }
      }
    }
    return errors;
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
