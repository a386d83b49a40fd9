package es.lannefen.canigo.services.validation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.lannefen.canigo.services.validation.util.validators.CIFValidator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResult;
import org.apache.commons.validator.ValidatorResults;
import org.apache.commons.validator.Var;
import org.junit.Before;
import org.junit.Test;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;

/**
 * ValidatorUtil's rules run by commons-validator from validation-test.xml, with the bean and a Spring Errors as
 * spring-modules' DefaultValidatorFactory passes them. The bean is a Map (read by property name like a form bean).
 */
public class ValidatorUtilTest {

	private ValidatorResources resources;

	private Map bean = new HashMap();

	@Before
	public void setUp() throws Exception {
		InputStream in = getClass().getResourceAsStream("/validation-test.xml");
		try {
			resources = new ValidatorResources(in);
		} finally {
			in.close();
		}
	}

	/** Validates the bean with the form and returns the properties whose rule failed, sorted. */
	private String failed(String form) throws Exception {
		Errors errors = new BeanPropertyBindingResult(bean, "bean");
		Validator validator = new Validator(resources, form);
		validator.setParameter(Validator.BEAN_PARAM, bean);
		validator.setParameter(Errors.class.getName(), errors);
		ValidatorResults results = validator.validate();
		TreeSet failed = new TreeSet();
		for (Iterator it = results.getPropertyNames().iterator(); it.hasNext();) {
			String property = (String) it.next();
			ValidatorResult result = results.getValidatorResult(property);
			for (Iterator actions = result.getActions(); actions.hasNext();) {
				if (!result.isValid((String) actions.next())) {
					failed.add(property);
				}
			}
		}
		// The rules only report through their result (and the action's msg); they never reject on Errors.
		assertFalse(errors.hasErrors());
		return failed.toString();
	}

	private void put(Object[] keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bean.put(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	private String msg(String action) {
		return resources.getValidatorAction(action).getMsg();
	}

	private Var var(String form, String property, String name) {
		return resources.getForm(Locale.getDefault(), form).getField(property).getVar(name);
	}

	/** U1. */
	@Test
	public void identityDocuments() throws Exception {
		put(new Object[] { "nif", "12345678Z", "dni", "87654321X", "nie", "X1234567L", "cif", "A58818501", "tipus", "n.i.f.",
				"numDoc", "12345678z" });
		assertEquals("[]", failed("identitat"));
		assertEquals("errors.NumIdentificadorDependTipus", msg("validateNumIdentificadorDependTipus"));

		put(new Object[] { "nif", "12345678A", "dni", " ", "nie", "Y1234567L", "cif", "A58818502", "tipus", "CIF", "numDoc",
				"B12345675" });
		assertEquals("[cif, dni, nie, nif, numDoc]", failed("identitat"));
		assertEquals("errors.cif", msg("validateNumIdentificadorDependTipus"));
	}

	@Test
	public void cifRule() {
		// Control digit or its letter from JABCDEFGHI, any entity letter, either case.
		String[] valid = { "A58818501", "A5881850A", "Q1234567D", "b12345674", "P0000000J", "W2345678C" };
		for (int i = 0; i < valid.length; i++) {
			assertTrue(valid[i], CIFValidator.validar_cif(valid[i]));
		}
		// Wrong control, entity letters I/O/X/digit, wrong length, non-digit in the body.
		String[] invalid = { "A58818502", "A5881850B", "I58818501", "O58818501", "X1234567D", "158818501", "A5881850",
				"A588185011", "A58A18501", "" };
		for (int i = 0; i < invalid.length; i++) {
			assertFalse(invalid[i], CIFValidator.validar_cif(invalid[i]));
		}
	}

	@Test
	public void identityBlankValuesAndTypeBranches() throws Exception {
		// Blank NIF/NIE/CIF fail; a blank identifier passes the type-dependent rule even without a type.
		put(new Object[] { "nif", "", "dni", "00000000T", "nie", "", "cif", null, "numDoc", "" });
		assertEquals("[cif, nie, nif]", failed("identitat"));
		// 9 characters exactly for a NIF ("1234567L" is short); NIE takes 9 or 10.
		put(new Object[] { "nif", "1234567L", "dni", "00000000T", "nie", "X01234567L", "cif", "Q1234567D" });
		assertEquals("[nif]", failed("identitat"));

		String action = "validateNumIdentificadorDependTipus";
		put(new Object[] { "nif", "12345678Z", "numDoc", "12345678Y" });
		String[][] cases = { { null, "errors.faltaTipusDocument" }, { "--", "errors.faltaTipusDocument" },
				{ "DNI", "errors.dni" }, { "nif", "errors.nif" }, { "NIE", "errors.nie" }, { "CIF", "errors.cif" } };
		for (int i = 0; i < cases.length; i++) {
			bean.put("tipus", cases[i][0]);
			assertEquals(cases[i][0], "[numDoc]", failed("identitat"));
			assertEquals(cases[i][0], cases[i][1], msg(action));
		}
		// An unknown type accepts any identifier; with nomesLletres=false the type is compared as it is.
		bean.put("tipus", "PASSAPORT");
		assertEquals("[]", failed("identitat"));
		resources.getForm(Locale.getDefault(), "identitat").getField("numDoc").addVar("nomesLletres", "false", null);
		bean.put("tipus", "n.i.f.");
		assertEquals("[]", failed("identitat"));
	}

	/** U2. */
	@Test
	public void fieldRules() throws Exception {
		put(new Object[] { "import", "100.50", "llista", Collections.singletonList("x"), "geocodi", "", "via", "Major",
				"pais", "França", "parell", "4", "senar", "-3", "codiPostal", "08001", "provincia", new Integer(8) });
		assertEquals("[]", failed("camps"));

		put(new Object[] { "import", "100.51", "llista", new ArrayList(), "pais", "España", "parell", "-3", "senar", "4",
				"codiPostal", "17001" });
		assertEquals("[codiPostal, geocodi, import, llista, parell, senar]", failed("camps"));
		assertEquals("errors.Par", msg("validatePar"));
		assertEquals("errors.CodiPostal", msg("validateCodiPostal"));
	}

	@Test
	public void fieldRulesBlankAndBadValues() throws Exception {
		// Blank values pass; a missing collection or a value that is not a collection fails; a missing geocode counts
		// as empty for a street in Spain, and the check is skipped without a street.
		put(new Object[] { "import", "", "parell", null, "senar", " ", "codiPostal", "", "provincia", new Integer(8),
				"geocodi", null, "via", "Major", "pais", "ESP" });
		assertEquals("[geocodi, llista]", failed("camps"));
		put(new Object[] { "via", null, "llista", "no és una col·lecció" });
		assertEquals("[llista]", failed("camps"));
		bean.put("via", "Major");

		// Range bounds are inclusive and read as BigDecimal; a value past a bound, a non-number or a rule with no
		// min/max fails. Whitespace-only geocode counts as empty for a street in Spain.
		List bons = Arrays.asList(new String[] { "-1.5", "1E+2", "0" });
		for (Iterator it = bons.iterator(); it.hasNext();) {
			put(new Object[] { "import", it.next(), "llista", Collections.singletonList("x"), "geocodi", " " });
			assertEquals("[geocodi]", failed("camps"));
		}
		String[] dolents = { "-1.51", "abc", "1,5" };
		for (int i = 0; i < dolents.length; i++) {
			put(new Object[] { "import", dolents[i], "senseRang", "1", "geocodi", "G1" });
			assertEquals(dolents[i], "[import, senseRang]", failed("camps"));
		}

		// Non-numbers set errors.integer; a postal code shorter than 2 characters too.
		put(new Object[] { "import", "", "senseRang", "", "parell", "dos",
				"senar", "u", "codiPostal", "8" });
		assertEquals("[codiPostal, parell, senar]", failed("camps"));
		assertEquals("errors.integer", msg("validatePar"));
		assertEquals("errors.integer", msg("validateImpar"));
		assertEquals("errors.integer", msg("validateCodiPostal"));

		// A prefix property that is not an Integer counts as missing and fails, even for a blank postal code.
		put(new Object[] { "parell", "", "senar", "", "codiPostal", "", "provincia", "8" });
		assertEquals("[codiPostal]", failed("camps"));
		assertEquals("errors.recuperarObjecte", msg("validateCodiPostal"));
	}

	/** U3. */
	@Test
	public void comparisons() throws Exception {
		put(new Object[] { "n1", new Integer(9), "n2", new Integer(5), "data",
				new GregorianCalendar(2021, 5, 15).getTime() });
		assertEquals("[]", failed("comparacions"));
		bean.put("data", java.sql.Date.valueOf("2021-06-15"));
		assertEquals("[]", failed("comparacions"));
		put(new Object[] { "n1", new Integer(5), "data", new GregorianCalendar(2019, 11, 31).getTime() });
		assertEquals("[data, n1]", failed("comparacions"));
	}

	@Test
	public void compareToOperators() throws Exception {
		// n1 against n2 = 9 for n1 = 5, 9, 13; an unknown (or differently cased) comparador always fails.
		String[][] table = { { "major", "[n1]", "[n1]", "[]" }, { "menor", "[]", "[n1]", "[n1]" },
				{ "igual", "[n1]", "[]", "[n1]" }, { "menor_o_igual", "[]", "[]", "[n1]" },
				{ "major_o_igual", "[n1]", "[]", "[]" }, { "MAJOR", "[n1]", "[n1]", "[n1]" } };
		bean.put("n2", new Integer(9));
		for (int i = 0; i < table.length; i++) {
			var("comparacions", "n1", "comparador").setValue(table[i][0]);
			for (int j = 1; j <= 3; j++) {
				bean.put("n1", new Integer(1 + 4 * j));
				assertEquals(table[i][0] + " " + bean.get("n1"), table[i][j], failed("comparacions"));
			}
		}
		assertEquals("errors.CompareTo", msg("validateCompareTo"));
	}

	@Test
	public void compareToAndDateErrors() throws Exception {
		String action = "validateCompareTo";
		// A missing value on either side passes; so does a missing date.
		put(new Object[] { "n1", new Integer(1), "n2", null });
		assertEquals("[]", failed("comparacions"));
		bean.put("n2", new Long(1));
		assertEquals("[n1]", failed("comparacions"));
		assertEquals("errors.errorDiferentesClasesObjeto", msg(action));
		put(new Object[] { "n1", new Object(), "n2", new Object() });
		assertEquals("[n1]", failed("comparacions"));
		assertEquals("errors.noImplementsCompareTo", msg(action));
		var("comparacions", "n1", "comparador").setValue("");
		assertEquals("[n1]", failed("comparacions"));
		assertEquals("errors.faltaComparador", msg(action));
		var("comparacions", "n1", "comparador").setValue("major");

		// The reference date is read at the mask's precision: later the same day passes.
		bean.put("n1", null);
		bean.put("data", new GregorianCalendar(2020, 0, 1, 10, 30).getTime());
		assertEquals("[]", failed("comparacions"));
		var("comparacions", "data", "dateAComparar").setValue("2020-01-01");
		assertEquals("[data]", failed("comparacions"));
		assertEquals("errors.dateAComparar", msg("validateDate"));
		var("comparacions", "data", "maskDate").setValue("qq");
		assertEquals("[data]", failed("comparacions"));
		assertEquals("errors.maskDate", msg("validateDate"));
		// A value that is not a Date fails without a message of its own.
		var("comparacions", "data", "maskDate").setValue("yyyy-MM-dd");
		bean.put("data", "2021-01-01");
		assertEquals("[data]", failed("comparacions"));
		assertEquals("errors.maskDate", msg("validateDate"));
	}
}
