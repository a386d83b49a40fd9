/*
 * Exercises the form action built from flows-a/applicationContext.xml against mock flow requests
 * made by the fixture's request helper. That helper's first argument is the Struts form (or null),
 * and the rest are parameter name/value pairs. Binding leaves the form object under "person" in
 * flow scope. Validation errors are published under VALIDATION_ERRORS_KEY in two forms: as an
 * Errors object in request scope, and as a JSON string in flash scope or in the scope named by the
 * "errorsScope" attribute.
 */
package es.lannefen.canigo.services.webflow.action;

import static es.lannefen.canigo.services.webflow.FlowsAFixtures.request;
import static es.lannefen.canigo.services.webflow.action.WebFlowFormAction.VALIDATION_ERRORS_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import es.lannefen.canigo.services.webflow.FlowsAFixtures.Person;
import es.lannefen.canigo.services.webflow.util.StrutsUtils;

import java.text.SimpleDateFormat;

import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionMessages;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.validation.Errors;
import org.springframework.webflow.execution.ScopeType;
import org.springframework.webflow.test.MockRequestContext;

/** WebFlowFormAction as flows-a/applicationContext.xml wires it, driven with servlet (and Struts) requests of a flow. */
public class W1WebFlowFormActionTest {

  /**
   * Same string as Struts' Globals.ERROR_KEY; the tests read the action's Struts messages from
   * each scope under this key.
   */
  private static final String STRUTS_MESSAGES = "org.apache.struts.action.ERROR";

  /**
   * JUnit creates a new test instance per method, so each test loads the context anew and gets its
   * own action; setValidationEnabled in one test never reaches another.
   */
  private final WebFlowFormAction action = (WebFlowFormAction) new ClassPathXmlApplicationContext("flows-a/applicationContext.xml")
      .getBean("formAction");

  /**
   * Reads the bound form object, which stays null until a bind has run on that context.
   */
  private static Person person(MockRequestContext context) {
    return (Person) context.getFlowScope().get("person");
  }

  @Test
  public void bindAndValidatePublishesResolvedBindingErrorsAndValidationErrors() throws Exception {
    // "abc" cannot become the Integer age and "12345678A" fails the NIF rule, while the name and
    // the dd/MM/yyyy date bind without errors.
    MockRequestContext context = request(null, "name", "Ann", "age", "abc", "born", "31/12/2000", "nif", "12345678A");
    // Selects the named validation form whose rules run, here the one holding the NIF rule.
    context.setAttribute("validatorName", "person");
    // Any binding or validation error turns the outcome into the "error" event.
    assertEquals("error", action.bindAndValidateForm(context).getId());
    Person person = person(context);
    assertEquals("Ann", person.getName());
    // The unconvertible age stays null instead of aborting the bind.
    assertNull(person.getAge());
    // The registrar's editor, configured by class name, converts the date.
    assertEquals("31/12/2000", new SimpleDateFormat("dd/MM/yyyy").format(person.getBorn()));

    // The type error, resolved through the I18nService (its argument is the field's default message), and the
    // named form's NIF rule, both in the Errors of the request scope.
    Errors errors = (Errors) context.getRequestScope().get(VALIDATION_ERRORS_KEY);
    // Exactly two errors: the age type error and the NIF rule; name and born add none.
    assertEquals(2, errors.getErrorCount());
    assertEquals("age must be a number", errors.getFieldError("age").getDefaultMessage());
    // The rejected value is the raw submitted text, not the converted one.
    assertEquals("abc", errors.getFieldError("age").getRejectedValue());
    assertEquals("errors.NIF", errors.getFieldError("nif").getCode());
    // And as JSON in the form errors scope (flash).
    JSONObject json = JSONObject.fromObject(context.getFlashScope().get(VALIDATION_ERRORS_KEY));
    // The JSON copy keeps the order of the Errors object: the binding error at index 0, the
    // validation error at index 1.
    assertEquals(2, json.getInt("errorCount"));
    assertEquals("age must be a number", json.getJSONArray("allErrors").getJSONObject(0).get("defaultMessage"));
    assertEquals("invalid NIF", json.getJSONArray("allErrors").getJSONObject(1).get("defaultMessage"));

    // Validation off: the same request only binds.
    action.setValidationEnabled(false);
    // A fresh context with only nif=bad; with validation off, neither method reports an error and
    // nothing is written to flash.
    context = request(null, "nif", "bad");
    assertEquals("success", action.bindAndValidateForm(context).getId());
    assertEquals("success", action.validateForm(context).getId());
    assertNull(context.getFlashScope().get(VALIDATION_ERRORS_KEY));
    // Validation on: validateForm checks the form errors of the flow.
    action.setValidationEnabled(true);
    // The validator name goes on the same context, whose person already holds nif "bad" from the
    // previous bind, so validateForm alone rejects it.
    context.setAttribute("validatorName", "person");
    assertEquals("error", action.validateForm(context).getId());
    // The flash entry is the JSON string; indexOf > 0 only checks that the code appears after its
    // first character.
    assertTrue(((String) context.getFlashScope().get(VALIDATION_ERRORS_KEY)).indexOf("errors.NIF") > 0);

    // The form errors are stored as a serializable copy that keeps every error.
    net.gencat.ctti.canigo.core.springframework.beans.BindException bindErrors =
        new net.gencat.ctti.canigo.core.springframework.beans.BindException(person(context), "person");
    // One field error and one global error, so the round trip below covers both kinds.
    bindErrors.rejectValue("nif", "errors.NIF");
    bindErrors.reject("errors.global");
    // Stored in FLASH and read back under "person", the object name given to the BindException;
    // both the field code and the global code survive the copy.
    action.getFormObjectAccessor(context).putFormErrors(bindErrors, ScopeType.FLASH);
    errors = action.getFormObjectAccessor(context).getFormErrors("person", ScopeType.FLASH);
    assertEquals("errors.NIF", errors.getFieldError("nif").getCode());
    assertEquals("errors.global", errors.getGlobalError().getCode());
  }

  @Test
  public void bindsFromScopesAndKeepsOnlyResolvedMessages() throws Exception {
    // No request parameters, so each bind below reads its values from the flow scope it names.
    MockRequestContext context = request(null);
    context.getFlowScope().put("name", "Bea");
    // "never" is not a dd/MM/yyyy date, so it gives a type error that has no configured message.
    context.getFlowScope().put("born", "never");
    // No message for a date type error: the event still reports it, but nothing is published.
    assertEquals("error", action.bindFromFlow(context).getId());
    assertEquals("Bea", person(context).getName());
    assertNull(context.getRequestScope().get(VALIDATION_ERRORS_KEY));
    assertNull(context.getFlashScope().get(VALIDATION_ERRORS_KEY));

    context.getConversationScope().put("age", "x");
    // With errorsScope set to "conversation", the JSON goes to conversation scope and not to
    // flash.
    context.setAttribute("errorsScope", "conversation");
    assertEquals("error", action.bindFromConversation(context).getId());
    assertTrue(((String) context.getConversationScope().get(VALIDATION_ERRORS_KEY)).indexOf("age must be a number") > 0);
    assertNull(context.getFlashScope().get(VALIDATION_ERRORS_KEY));
    // deleteErrors clears the scope that the still-set errorsScope attribute names.
    action.deleteErrors(context);
    assertNull(context.getConversationScope().get(VALIDATION_ERRORS_KEY));

    context.getFlashScope().put("age", "7");
    assertEquals("success", action.bindFromFlash(context).getId());
    // The flash value "7" is converted to Integer 7 for the age.
    assertEquals(new Integer(7), person(context).getAge());
  }

  @Test
  public void movesAndDeletesStrutsMessages() throws Exception {
    MockRequestContext context = request(null);
    StrutsUtils.buildMessage("people.saved", new Object[0], context);
    // After populateErrors, the messages sit in conversation scope as ActionMessages and flash
    // holds none.
    action.populateErrors(context);
    assertNull(context.getFlashScope().get(STRUTS_MESSAGES));
    assertTrue(context.getConversationScope().get(STRUTS_MESSAGES) instanceof ActionMessages);
    // Without a 'scope' attribute the conversation's messages go; with one, that scope's.
    action.deleteMessages(context);
    assertNull(context.getConversationScope().get(STRUTS_MESSAGES));
    StrutsUtils.buildMessage("people.saved", new Object[0], context);
    // Naming "flash" makes deleteMessages clear that scope instead of the conversation.
    context.setAttribute("scope", "flash");
    action.deleteMessages(context);
    assertNull(context.getFlashScope().get(STRUTS_MESSAGES));
  }

  @Test
  public void exposesTheFormObjectOnASpringBindingActionForm() throws Exception {
    SpringBindingActionForm form = new SpringBindingActionForm();
    // The Struts form goes into the fixture's request; exposeForm then puts the flow's person into
    // it.
    MockRequestContext context = request(form);
    Person person = new Person("Ann");
    person.setBorn(new SimpleDateFormat("dd/MM/yyyy").parse("31/12/2000"));
    context.getFlowScope().put("person", person);
    // exposeForm does not bind: the person in flow scope becomes the form's target as the same
    // instance, with its class name and an empty Errors.
    assertEquals("success", action.exposeForm(context).getId());
    assertSame(person, form.getTarget());
    assertEquals(Person.class.getName(), form.getPojoClassName());
    assertFalse(form.getErrors().hasErrors());
    // The exposed errors format field values with the registrar's editors.
    assertEquals("31/12/2000", form.getErrors().getFieldValue("born"));
  }
}
