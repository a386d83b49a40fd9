package es.lannefen.canigo.services.validation.util.validators;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.util.ValidatorUtils;

/**
 * 
 * Classe que implementa la validacio del NIE
 * 
 * 
 */
public class NIEValidator extends NIFValidator {

	/**
	 * Validar el NIE. Si el NIE (nacionalitat X) que s'entra no te 9 o 10
	 * caracters no sera valid
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateNIE(Object bean, Field field) {
		// Unlike the type-dependent rule, a blank NIE is invalid here.
		String nie = ValidatorUtils.getValueAsString(bean, field.getProperty());

		if (GenericValidator.isBlankOrNull(nie)) {
			return false;
		}

		try {
			return validar_nie(nie);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validar el NIE. Es valid si, eliminant la primera lletra (X) i, si te 9
	 * caracters, posant un 0 com a primer caracter, el NIF validator el
	 * considera valid.
	 * 
	 * @param nie
	 * @return
	 */
	public static boolean validar_nie(String nie) {

		// The first character must be X or x. An empty string makes charAt throw.
		if (Character.toUpperCase(nie.charAt(0)) != 'X') {
			return false;
		}

		String nif = "";
		// A 9-character NIE is padded: "X1234567L" becomes "01234567L". A 10-character one is only
		// stripped: "X01234567L" gives the same result.
		if (nie.length() == 9) {
			nif = "0" + nie.substring(1, nie.length());
		} else if (nie.length() == 10) {
			nif = nie.substring(1, nie.length());
		} else {
			return false;
		}

		return NIFValidator.validar_nif(nif);
	}
}
