package es.lannefen.canigo.services.validation.util.validators;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.util.ValidatorUtils;

/**
 * 
 * Classe que implementa la validacio del geocodificat
 * 
 * 
 */
public class GeocodificatValidator {

	/**
	 * Valor esperat per al pais d'Espanya
	 */
	private static String ESPANYA = "ESP";

	/**
	 * Valida que si la descripcio del pais es d'Espanya i la descripció de la
	 * via no esta buida, el codi del geocodificat no estigui buit.
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateGeocodificat(Object bean, Field field) {
		// Each of these variables names a bean property, whose value is read below.
		String campGeocodificat = field.getVar("campGeocodificat").getValue();
		String campTest = field.getVar("campTest").getValue();
		String campTest2 = field.getVar("campTest2").getValue();

		campGeocodificat = ValidatorUtils.getValueAsString(bean, campGeocodificat);
		campTest = ValidatorUtils.getValueAsString(bean, campTest);
		campTest2 = ValidatorUtils.getValueAsString(bean, campTest2);

		// A null code counts as empty. If the street or the country is null, the check is skipped.
		if (campTest == null || campTest2 == null) {
			return true;
		}
		if (campGeocodificat == null) {
			campGeocodificat = "";
		}

		try {
			// Trimming makes whitespace-only values count as empty. campTest is the street name
			// and campTest2 is the country, so their order matters.
			if (!validar_geocodificat(campGeocodificat.trim(), campTest.trim(), campTest2.trim())) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Retorna false si la via no esta buida, el pais es d'Espanya i el codi
	 * del geocodificat esta buit.
	 * 
	 * @param campGeocodificat
	 * @param nomVia
	 * @param descPais
	 * @return
	 */
	private static boolean validar_geocodificat(String campGeocodificat, String nomVia, String descPais) {
		// Si es una via i esta en espanya ha de tenir un codiGeocodificat
		if (nomVia.length() != 0 && campGeocodificat.length() == 0 && descPais.toUpperCase().startsWith(ESPANYA)) {
			// The rule fails only when the street is non-empty, the code is empty, and the
			// uppercased country starts with "ESP". For example "España" becomes "ESPAÑA" and
			// matches.
			return false;
		} else {
			return true;
		}
	}
}
