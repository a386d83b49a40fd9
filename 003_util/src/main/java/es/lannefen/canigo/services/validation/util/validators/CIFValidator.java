package es.lannefen.canigo.services.validation.util.validators;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.util.ValidatorUtils;

/**
 * 
 * Classe que implementa la validacio del CIF
 * 
 */
public class CIFValidator {
	/**
	 * Lletres inicials admeses (tipus d'entitat).
	 */
	private static final String lletresEntitat = "ABCDEFGHJKLMNPQRSUVW";

	/**
	 * Lletres de control, indexades pel digit de control.
	 */
	private static final String lletresControl = "JABCDEFGHI";

	/**
	 * Validar el CIF.
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateCIF(Object bean, Field field) {
		// A blank value is invalid.
		String cif = ValidatorUtils.getValueAsString(bean, field.getProperty());
		if (GenericValidator.isBlankOrNull(cif)) {
			return false;
		}
		try {
			return validar_cif(cif);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validar el CIF: una lletra d'entitat, 7 digits i un caracter de control,
	 * que pot ser el digit de control o la lletra corresponent de "JABCDEFGHI"
	 * (Ex: A58818501 o A5881850A). No distingeix majuscules de minuscules.
	 * 
	 * @param cif
	 * @return
	 */
	public static boolean validar_cif(String cif) {
		String valor = cif.toUpperCase();
		if (valor.length() != 9 || lletresEntitat.indexOf(valor.charAt(0)) < 0) {
			return false;
		}
		// Digits in odd positions (1st, 3rd, 5th, 7th) are doubled and the digits of the product
		// added; digits in even positions are added as they are.
		int suma = 0;
		for (int i = 1; i <= 7; i++) {
			char c = valor.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			int digit = c - '0';
			if (i % 2 == 1) {
				digit = digit * 2;
				digit = digit / 10 + digit % 10;
			}
			suma += digit;
		}
		int control = (10 - suma % 10) % 10;
		char darrer = valor.charAt(8);
		return darrer == (char) ('0' + control) || darrer == lletresControl.charAt(control);
	}
}
