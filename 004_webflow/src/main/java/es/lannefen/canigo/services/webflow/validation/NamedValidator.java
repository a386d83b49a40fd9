package es.lannefen.canigo.services.webflow.validation;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * A Validator that is also capable to validate owninig object using a custom named parameter.
 *
 */
public interface NamedValidator extends Validator {

    /**
     * Validates the given object with the named validator.  
     * @param validatorName the validatorName
     * @param formObject the new form object to validate
     * @param errors the errors object to populate 
     */
    public void validate(String validatorName, Object formObject, Errors errors);
}
