package es.lannefen.canigo.services.webflow.validation;

import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;

import java.util.Iterator;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.validation.ValidationService;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springmodules.validation.commons.ValidatorFactory;

/**
 * Corresponds to a Validator implementation for the FlowActionForm object. It uses ValidationService
 * for validating. The underlying Validator is resolved on ValidationService ValidatorFactory. 
 */
public class FlowActionFormValidator implements NamedValidator, InitializingBean {

    /**
     * ValidationService.
     */
    private ValidationService validationService;
    
    /**
     * Always true.
     */
    public boolean supports(Class clazz) {
        // Any class is accepted. An object with no rules defined fails later in validate with
        // WebFlowServiceException.
        return true;
    }
    
    /**
     * {@inheritDoc}
     * Uses the current class name to validate the xml file-defined rules in the FlowActionForm.
     */
    public void validate(Object formObject, Errors errors) {
        // Rules are looked up by the fully qualified class name of the form object, so a null form
        // object throws NullPointerException.
        validate(formObject.getClass().getName(), formObject, errors);
    }
    
    /**
     * {@inheritDoc}
     * Uses the provided validator name to validate the xml file-defined rules in the form object. 
     */
    public void validate(String validatorName, Object formObject, Errors errors) {
        // lanzará excepción si no existen reglas para el nombre del validator
        ValidatorFactory factory = this.validationService.getValidatorFactory();
        // Rule existence is checked for the current locale of the i18n service. Missing rules
        // throw with the key "<package>.invalidValidatorName" and the validator name as argument.
        boolean exists = factory.hasRulesForBean(validatorName, this.validationService.getI18nService().getCurrentLocale());
        if (!exists) {
            ExceptionDetails exD = new ExceptionDetails(WebFlowServiceException.class.getPackage().getName() 
                    + ".invalidValidatorName", new String[] { validatorName },
                    Layer.SERVICES);
            throw new WebFlowServiceException(exD);
        }
        // obtener errores de validar y adaptarlos a los errores del formulario del webflow
        Errors validationErrors = this.validationService.getValidationResults(validatorName, formObject);
        // añadir los mensajes de error al listado
        addErrors(validationErrors, errors);
    }
    
    /**
     * {@inheritDoc}
     */
    public void afterPropertiesSet() throws Exception {
        // Fails at startup instead of with a NullPointerException on the first validation.
        Assert.notNull(this.validationService, "webValidationService is mandatory for this class.");
    }
    
    /*
     * Adds error messages from source to target as BindingResults. The source Errors instance is 
     * an internal structure with error messages from validation purposes, and target is the Errors
     * instance that holds the binding values for the FlowActionForm standard usage. 
     */
    @SuppressWarnings("unchecked")
    protected void addErrors(Errors source, Errors target) {
        // Errors are copied only into a BindingResult; any other target receives nothing.
        if (target instanceof BindingResult) {
            Iterator it = source.getAllErrors().iterator();
            while(it.hasNext()) {
                // Every source error must be a FieldError; a global ObjectError would throw
                // ClassCastException.
                FieldError error = (FieldError) it.next();
                // The error is re-created under the target's object name so it binds to the flow
                // form rather than the validation's internal object.
                FieldError parsedError = new FieldError(target.getObjectName(), error.getField(), error.getRejectedValue(), error.isBindingFailure(), error.getCodes(), error.getArguments(), error.getDefaultMessage());
                ((BindingResult) target).addError(parsedError);
            }
        }
    }

    /**
     * Returns the validationService.
     * @return Returns the validationService.
     */
    public ValidationService getValidationService() {
        return validationService;
    }

    /**
     * Sets the validationService.
     * @param validationService The validationService to set.
     */
    public void setValidationService(ValidationService validationService) {
        this.validationService = validationService;
    }
    
    
}
