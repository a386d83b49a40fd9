package es.lannefen.canigo.services.validation.util;

import es.lannefen.canigo.services.validation.util.validators.CIFValidator;
import es.lannefen.canigo.services.validation.util.validators.CollectionValidator;
import es.lannefen.canigo.services.validation.util.validators.GeocodificatValidator;
import es.lannefen.canigo.services.validation.util.validators.NIEValidator;
import es.lannefen.canigo.services.validation.util.validators.NIFValidator;
import es.lannefen.canigo.services.validation.util.validators.ValidateBigDecimalRange;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.util.ValidatorUtils;
import org.springframework.validation.Errors;

/**
 * Classe amb utilitaris per al validator de commons amb metodes de validacio
 * propis.
 * 
 * 
 */

public class ValidatorUtil implements Serializable {
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fallback type codes, used when the field does not define codiDNI, codiNIF, codiCIF or
	 * codiNIE.
	 */
	public static final String CODI_NIF = "NIF";
	public static final String CODI_DNI = "DNI";
	public static final String CODI_NIE = "NIE";
	public static final String CODI_CIF = "CIF";
	
	/**
	 * Accepted values of the "comparador" field variable. They are matched exactly and are
	 * case-sensitive.
	 */
	public static final String comparadorMajor = "major";
	public static final String comparadorMenor = "menor";
	public static final String comparadorIgual = "igual";
	public static final String comparadorMenorIgual = "menor_o_igual";
	public static final String comparadorMajorIgual = "major_o_igual";

	/**
	 * Validar una coleccio no buida
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateNotEmpty(Object bean, ValidatorAction va, Field field, Errors errors) {

		// The result depends only on the bean property. va and errors are not used, so no custom
		// message is set.
		return CollectionValidator.validateNotEmpty(bean, field);
	}

	/**
	 * Validar un rang de decimals
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateBigDecimalRange(Object bean, ValidatorAction va, Field field, Errors errors) {
		return ValidateBigDecimalRange.validateBigDecimalRange(bean, field);
	}

	/**
	 * A DNI is checked with the same rule as a NIF.
	 */
	public static boolean validateDNI(Object bean, ValidatorAction va, Field field, Errors errors) {
		return validateNIF(bean, va, field, errors);
	}

	/**
	 * Validar NIF
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateNIF(Object bean, ValidatorAction va, Field field, Errors errors) {
		return NIFValidator.validateNIF(bean, field);
	}

	/**
	 * Validar NIE
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateNIE(Object bean, ValidatorAction va, Field field, Errors errors) {
		return NIEValidator.validateNIE(bean, field);
	}

	/**
	 * Validar CIF
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateCIF(Object bean, ValidatorAction va, Field field, Errors errors) {
		return CIFValidator.validateCIF(bean, field);
	}

	/**
	 * Validador del codi de geocodificat
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateGeocodificat(Object bean, ValidatorAction va, Field field, Errors errors) {
		return GeocodificatValidator.validateGeocodificat(bean, field);
	}

	/**
	 * Validar documents (DNI, NIF, NIE o CIF) en funcio del tipus que tenen.
	 * 
	 * Variables del camp:
	 * 
	 * tag - [String] propietat del bean amb el tipus de document. nomesLletres
	 * - [String] si no es "false", del tipus nomes es conserven les lletres.
	 * codiDNI, codiNIF, codiCIF, codiNIE - [String] codis de cada tipus (per
	 * defecte "DNI", "NIF", "CIF" i "NIE").
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateNumIdentificadorDependTipus(Object bean, ValidatorAction va, Field field, Errors errors) {
		// "tag" names a bean property that holds the document type. It does not hold the type
		// itself, which is read from the bean below.
		String tipusIdentificador = field.getVar("tag").getValue();
		String identificador = ValidatorUtils.getValueAsString(bean, field.getProperty());
		tipusIdentificador = ValidatorUtils.getValueAsString(bean, tipusIdentificador);
		// Only the exact value "false" keeps the raw type. Otherwise "n.i.f." becomes "NIF" before
		// it is compared with the codes.
		if (tipusIdentificador != null && (field.getVarValue("nomesLletres") == null || !field.getVarValue("nomesLletres").equals("false"))) {
			tipusIdentificador = nomesLletres(tipusIdentificador);
		}

		String codi_dni = field.getVarValue("codiDNI");
		if (codi_dni == null) {
			codi_dni = CODI_DNI;
		}
		String codi_nif = field.getVarValue("codiNIF");
		if (codi_nif == null) {
			codi_nif = CODI_NIF;
		}
		String codi_cif = field.getVarValue("codiCIF");
		if (codi_cif == null) {
			codi_cif = CODI_CIF;
		}
		String codi_nie = field.getVarValue("codiNIE");
		if (codi_nie == null) {
			codi_nie = CODI_NIE;
		}

		// A blank identifier passes. Making the field required is left to other rules.
		if (!GenericValidator.isBlankOrNull(identificador)) {
			if (GenericValidator.isBlankOrNull(tipusIdentificador)) {
				va.setMsg("errors.faltaTipusDocument");
				return false;
			} else {
				try {
					// Codes are compared in DNI, NIF, CIF, NIE order, so if two codes are
					// configured equal, the earlier branch wins.
					if (tipusIdentificador.equals(codi_dni)) { // dni
						if (NIFValidator.validar_nif(identificador)) {
							return true;
						} else {
							va.setMsg("errors.dni");
							return false;
						}
					} else if (tipusIdentificador.equals(codi_nif)) { // nif
						if (NIFValidator.validar_nif(identificador)) {
							return true;
						} else {
							va.setMsg("errors.nif");
							return false;
						}
					} else if (tipusIdentificador.equals(codi_cif)) { // cif
						if (CIFValidator.validar_cif(identificador)) {
							return true;
						} else {
							va.setMsg("errors.cif");
							return false;
						}
					} else if (tipusIdentificador.equals(codi_nie)) { // nie
						if (NIEValidator.validar_nie(identificador)) {
							return true;
						} else {
							va.setMsg("errors.nie");
							return false;
						}
					} else {
						// An unrecognised type is accepted without any check of the identifier.
						return true;
					}
				} catch (Exception e) {
					// Any runtime failure while checking, such as an empty or malformed value, is
					// reported as errors.identificador.
					va.setMsg("errors.identificador");
					return false;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * Uppercases the text, then keeps only ASCII A-Z. For example "nie-1" becomes "NIE", and "ñ"
	 * is dropped because "Ñ" is outside A-Z.
	 */
	private static String nomesLletres(String text) {
		text = text.toUpperCase();
		String res = "";
		for (int i = 0; i < text.length(); i++) {
			if ((text.charAt(i) >= 'A') && (text.charAt(i) <= 'Z')) {
				res += text.charAt(i);
			}
		}
		return res;
	}

	/**
	 * Validar si un numero enter es parell
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validatePar(Object bean, ValidatorAction va, Field field, Errors errors) {
		String sDdParell = ValidatorUtils.getValueAsString(bean, field.getProperty());
		// Blank values pass. Only non-numeric input sets errors.integer; an odd number fails with
		// the action's default message.
		if (GenericValidator.isBlankOrNull(sDdParell)) {
			return true;
		}

		try {
			Integer ddParell = new Integer(sDdParell);
			// In Java a negative odd number gives -1 here, which is still non-zero, so negative
			// values are classified correctly.
			if (ddParell.intValue() % 2 != 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			va.setMsg("errors.integer");
			return false;
		}

	}

	/**
	 * Validar si un numero enter es impar
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateImpar(Object bean, ValidatorAction va, Field field, Errors errors) {
		String sDdImparell = ValidatorUtils.getValueAsString(bean, field.getProperty());
		if (GenericValidator.isBlankOrNull(sDdImparell)) {
			return true;
		}

		try {
			Integer ddImparell = new Integer(sDdImparell);
			// For negative input, -3 % 2 is -1, not 0, so -3 counts as odd.
			if (ddImparell.intValue() % 2 == 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			va.setMsg("errors.integer");
			return false;
		}

	}

	/**
	 * Comparar dos camps que implementin la classe Comparable
	 * 
	 * @param bean
	 * @param va
	 * @param field
	 * @param errors
	 * @return
	 */

	public static boolean validateCompareTo(Object bean, ValidatorAction va, Field field, Errors errors) {
		String comparador = field.getVar("comparador").getValue();

		// Missing configuration fails with errors.faltaComparador before any property is read.
		if (GenericValidator.isBlankOrNull(field.getProperty()) || GenericValidator.isBlankOrNull(field.getVar("campAComparar").getValue()) || GenericValidator.isBlankOrNull(comparador)) {
			va.setMsg("errors.faltaComparador");
			return false;
		}

		Object sCampOrigen = null;
		try {
			// A property that cannot be read is treated as absent.
			sCampOrigen = PropertyUtils.getProperty(bean, field.getProperty());
		} catch (InvocationTargetException ex) {
			sCampOrigen = null;
		} catch (Exception ex) {
			sCampOrigen = null;
		}

		Object sCampAComparar = null;
		try {
			sCampAComparar = PropertyUtils.getProperty(bean, field.getVar("campAComparar").getValue());
		} catch (NoSuchMethodException ex) {
			sCampAComparar = null;
		} catch (Exception ex) {
			sCampAComparar = null;
		}

		// The comparison is made only when both values are present. A missing value on either side
		// passes.
		if (sCampOrigen == null || sCampAComparar == null) {
			return true;
		} else {
			// The runtime classes must be identical. A subclass compared with its parent class
			// fails here.
			if (!sCampOrigen.getClass().equals(sCampAComparar.getClass())) {
				va.setMsg("errors.errorDiferentesClasesObjeto");
				return false;
			} else {
				try {
					// The class must declare a public compareTo whose parameter is its own runtime
					// class. Otherwise errors.noImplementsCompareTo is set.
					Method metode = sCampOrigen.getClass().getMethod("compareTo", new Class[] { sCampOrigen.getClass() });
					// The sign is that of origin.compareTo(other). "major" therefore means the
					// field is greater than campAComparar.
					int numeroComparador = ((Integer) metode.invoke(sCampOrigen, new Object[] { sCampAComparar })).intValue();
					if (comparador.equals(comparadorIgual)) {
						if (numeroComparador == 0) {
							return true;
						} else {
							return false;
						}
					} else if (comparador.equals(comparadorMajor)) {
						if (numeroComparador > 0) {
							return true;
						} else {
							return false;
						}
					} else if (comparador.equals(comparadorMenor)) {
						if (numeroComparador < 0) {
							return true;
						} else {
							return false;
						}
					} else if (comparador.equals(comparadorMajorIgual)) {
						if (numeroComparador >= 0) {
							return true;
						} else {
							return false;
						}
					} else if (comparador.equals(comparadorMenorIgual)) {
						// Written as "not greater", which is equivalent to <= 0.
						if (numeroComparador > 0) {
							return false;
						} else {
							return true;
						}
					} else {
						// An unknown comparador fails without setting a message.
						return false;
					}
				} catch (NoSuchMethodException nsme) {
					va.setMsg("errors.noImplementsCompareTo");
					return false;
				} catch (Exception ex) {
					va.setMsg("errors.noImplementsCompareTo");
					return false;
				}
			}
		}
	}

	/**
	 * Validacio que un codi postal te els dos primers digits correctes, en
	 * funció de la provincia que sigui.
	 * 
	 * @param bean
	 *            classe a validar
	 * @param va
	 * @param field
	 *            camp de la classe a validar
	 * @param errors
	 * @return
	 */
	public static boolean validateCodiPostal(Object bean, ValidatorAction va, Field field, Errors errors) {
		String sCodiPostal = ValidatorUtils.getValueAsString(bean, field.getProperty());

		Integer iniciCP = null;
		try {
			// iniciCodiPostal names a bean property that must hold an Integer. Any other type
			// makes the cast fail and counts as missing.
			iniciCP = (Integer) PropertyUtils.getProperty(bean, field.getVar("iniciCodiPostal").getValue());
		} catch (NoSuchMethodException ex) {
			iniciCP = null;
		} catch (Exception ex) {
			iniciCP = null;
		}

		// This check runs before the blank check, so a missing prefix fails even when the postal
		// code is empty.
		if (iniciCP == null) {
			va.setMsg("errors.recuperarObjecte");
			return false;
		}

		if (GenericValidator.isBlankOrNull(sCodiPostal)) {
			return true;
		}

		try {
			// Only the first two characters are compared: "08001" gives 8, which must equal
			// iniciCP. A code shorter than two characters throws and sets errors.integer.
			Integer codiPostal = new Integer(sCodiPostal.substring(0, 2));
			if (codiPostal.intValue() != iniciCP.intValue()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			va.setMsg("errors.integer");
			return false;
		}
	}

	/**
	 * Validacio que una data tingui un format correcte.
	 * 
	 * @param bean
	 *            classe a validar
	 * @param va
	 * @param field
	 *            camp de la classe a validar
	 * @param errors
	 * @return
	 */
	public static boolean validateDate(Object bean, ValidatorAction va, Field field, Errors errors) {
		try {
			// An unset date passes.
			if (PropertyUtils.getProperty(bean, field.getProperty()) == null) {
				return true;
			}

			if (field.getVar("maskDate") == null || field.getVar("maskDate").getValue() == null) {
				va.setMsg("errors.maskDate");
				return false;
			}

			DateFormat formatter;
			try {
				// An invalid pattern is reported as errors.maskDate instead of escaping as an
				// exception.
				formatter = new SimpleDateFormat(field.getVar("maskDate").getValue());
			} catch (Exception e) {
				va.setMsg("errors.maskDate");
				return false;
			}
			// The date is formatted with the mask and then re-checked strictly with the same mask.
			// A property that is not a Date throws and ends in the outer catch.
			if (!GenericValidator.isDate(formatter.format(PropertyUtils.getProperty(bean, field.getProperty())), field.getVar("maskDate").getValue(), true)) {
				va.setMsg("errors.date");
				return false;
			}

			Date dateProperty = (Date) PropertyUtils.getProperty(bean, field.getProperty());

			// dateAComparar is mandatory and must strictly match maskDate.
			if (field.getVar("dateAComparar") == null || field.getVar("dateAComparar").getValue() == null
					|| !GenericValidator.isDate(field.getVar("dateAComparar").getValue(), field.getVar("maskDate").getValue(), true)) {
				va.setMsg("errors.dateAComparar");
				return false;
			}

			// It is parsed at the mask's precision, while the property keeps its full time of day.
			Date dataAcomparar = formatter.parse(field.getVar("dateAComparar").getValue());

			// Looked up by Date, so a java.sql.Date or Timestamp property compares the same way.
			Method metode = dateProperty.getClass().getMethod("compareTo", new Class[] { Date.class });
			int numeroComparador = ((Integer) metode.invoke(dateProperty, new Object[] { dataAcomparar })).intValue();

			// The rule passes when the property is on or after dateAComparar.
			if (numeroComparador >= 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure here returns false without setting a message.
			return false;
		}
	}
}
