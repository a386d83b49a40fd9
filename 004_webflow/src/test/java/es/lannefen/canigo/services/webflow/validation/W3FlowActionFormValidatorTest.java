/*
 * Checks FlowActionFormValidator, taken from the Spring context, against forms in validation.xml.
 * Errors from a named form go into a BindingResult under that result's object name with each
 * rule's message key, and the rejected value is kept. Unknown form names, lookups by class name
 * and a validator without its service each fail. Every test instance loads its own context.
 */
package es.lannefen.canigo.services.webflow.validation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import es.lannefen.canigo.services.webflow.FlowsAFixtures.Person;
import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.EscapedErrors;

/** FlowActionFormValidator over ValidationService and the "person" form of flows-a/validation.xml (003's validateNIF). */
public class W3FlowActionFormValidatorTest {

  /**
   * Only the "validator" bean is kept; the context itself is not closed.
   */
  private final FlowActionFormValidator validator = (FlowActionFormValidator) new ClassPathXmlApplicationContext(
      "flows-a/applicationContext.xml").getBean("validator");

  @Test
  public void namedFormGivesFieldErrorsUnderTheTargetsName() {
    Person person = new Person("Ann");
    person.setNif("12345678A");
    BindingResult errors = new BeanPropertyBindingResult(person, "searchForm");
    // The form name "person" chooses the rules, but errors take the BindingResult's object name
    // "searchForm".
    validator.validate("person", person, errors);
    assertEquals(1, errors.getErrorCount());
    FieldError error = errors.getFieldError("nif");
    assertEquals("errors.NIF", error.getCode());
    assertEquals("searchForm", error.getObjectName());
    assertEquals("12345678A", error.getRejectedValue());

    // With this NIF the same form passes and no errors are recorded.
    person.setNif("12345678Z");
    errors = new BeanPropertyBindingResult(person, "searchForm");
    validator.validate("person", person, errors);
    assertFalse(errors.hasErrors());

    // Only a BindingResult receives the errors.
    person.setNif("bad");
    errors = new BeanPropertyBindingResult(person, "searchForm");
    // Wrapped in EscapedErrors the target is not a BindingResult, so the failing "bad" NIF leaves
    // the underlying result empty.
    validator.validate("person", person, new EscapedErrors(errors));
    assertFalse(errors.hasErrors());
  }

  /** One rule on two fields: each error keeps the key its rule gave for its own field in its own call. */
  @Test
  public void eachFieldKeepsItsOwnMessageKey() {
    // Name "x" fails with errors.integer while age 7 fails with errors.Par, showing keys are taken
    // per field.
    Person person = new Person("x");
    person.setAge(new Integer(7));
    BindingResult errors = new BeanPropertyBindingResult(person, "p");
    validator.validate("parity", person, errors);
    assertEquals("errors.integer", errors.getFieldError("name").getCode());
    assertEquals("errors.Par", errors.getFieldError("age").getCode());

    // Name "4" now passes; only the age error remains, and with its own key.
    person.setName("4");
    errors = new BeanPropertyBindingResult(person, "p");
    validator.validate("parity", person, errors);
    assertEquals(1, errors.getErrorCount());
    assertEquals("errors.Par", errors.getFieldError("age").getCode());
  }

  @Test
  public void formsWithoutRulesAndMissingServiceFail() throws Exception {
    Person person = new Person("Ann");
    try {
      // An unknown form name fails with invalidValidatorName and the name as its only argument.
      validator.validate("nobody", person, new BeanPropertyBindingResult(person, "p"));
      fail();
    } catch (WebFlowServiceException e) {
      assertEquals("es.lannefen.canigo.services.webflow.exception.invalidValidatorName", e.getExceptionDetails().getErrorCode());
      assertArrayEquals(new Object[] { "nobody" }, e.getExceptionDetails().getArguments());
    }
    try {
      // Without a name, the form is looked up by the object's class name.
      validator.validate(person, new BeanPropertyBindingResult(person, "p"));
      fail();
    } catch (WebFlowServiceException e) {
      assertArrayEquals(new Object[] { Person.class.getName() }, e.getExceptionDetails().getArguments());
    }
    try {
      // A validator built outside the context has no service set, so afterPropertiesSet rejects
      // it.
      new FlowActionFormValidator().afterPropertiesSet();
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
