package es.lannefen.canigo.services.validation.util.validators;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.util.ValidatorUtils;

/**
 * 
 * Classe que implementa la validacio del NIF
 * 
 */
public class NIFValidator {
	/**
	 * Cadena de caracters per a trobar la lletra NIF.
	 */
	private static final String cadena = "TRWAGMYFPDXBNJZSQVHLCKET";

	/**
	 * Validar el NIF.
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateNIF(Object bean, Field field) {
		// A blank value is invalid.
		String nif = ValidatorUtils.getValueAsString(bean, field.getProperty());
		if (GenericValidator.isBlankOrNull(nif)) {
			return false;
		}
		try {
			return validar_nif(nif);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Validar el NIF i el DNI. Ens permet entrar un string sense espais, i
	 * l'ultim caracter del string indica la lletra. Ha de tenir 9 caracters
	 * obligatoriament, si no fos així, s'ha de posar un numero 0 als primers
	 * caracters per a que sigui de 9 caracters (Ej: 7854111C)
	 * 
	 * @param nif
	 * @return
	 */
	public static boolean validar_nif(String nif) {
		try {
			// Exactly 9 characters are required. No zero-padding is done here.
			if (nif.length() != 9) {
				return false;
			}
			// obtenim la lletra de l'String entrat
			String numero = nif.substring(0, nif.length() - 1);
			String lletra = nif.substring(nif.length() - 1, nif.length());
			// Character.isLetter also accepts non-ASCII letters, which then fail the check-letter
			// comparison.
			if (!Character.isLetter(lletra.charAt(0))) {
				return false;
			}

			// Non-digits throw NumberFormatException, which is caught below. A leading sign still
			// parses.
			Integer nombreDNI = new Integer(numero);

			return isNifValid(nombreDNI, lletra);
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Validar el nif obtenint el numero del nif, el digit de control del nif, i
	 * la cadena de control. Retorna 'true' si el NIF és valid, i en cas
	 * contrari retorna 'false'.
	 * 
	 * @param nif
	 * @param lletra
	 * @return
	 */
	private static boolean isNifValid(Integer nif, String lletra) {
		// The number modulo 23 indexes the letter string. For example 12345678 % 23 is 14, which
		// gives 'Z'. Only positions 0 to 22 can be reached, and a negative number gives a negative
		// index that throws.
		char[] lletractrl = { cadena.charAt(nif.intValue() % 23) };
		// The check letter is compared case-insensitively.
		return (new String(lletractrl)).equalsIgnoreCase(lletra);
	}
}
