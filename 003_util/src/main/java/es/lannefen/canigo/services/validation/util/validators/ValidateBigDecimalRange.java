package es.lannefen.canigo.services.validation.util.validators;

import java.math.BigDecimal;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.util.ValidatorUtils;

/**
 * 
 * Classe que implementa la validacio d'un rang de decimals
 * 
 */
public class ValidateBigDecimalRange {

	/**
	 * Valida que el valor del camp sigui un decimal entre les variables "min" i
	 * "max" del camp (ambdues incloses).
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateBigDecimalRange(Object bean, Field field) {
		// A blank value passes. Making the field required is left to other rules.
		String valor = ValidatorUtils.getValueAsString(bean, field.getProperty());
		if (GenericValidator.isBlankOrNull(valor)) {
			return true;
		}
		try {
			// A value that is not a number, or a missing or malformed min or max, fails.
			BigDecimal numero = new BigDecimal(valor);
			BigDecimal min = new BigDecimal(field.getVarValue("min"));
			BigDecimal max = new BigDecimal(field.getVarValue("max"));
			return numero.compareTo(min) >= 0 && numero.compareTo(max) <= 0;
		} catch (Exception e) {
			return false;
		}
	}
}
