/*
 * Checks the web-flow utilities: StrutsUtils publishing exceptions and info messages as Struts
 * ActionMessages in flow scopes and moving or deleting them, WebFlowUtils mapping scope names to
 * ScopeType, and DisplayModeUtils picking the display mode from request attributes and parameters.
 * Two helpers reduce a published message set to its one message so assertions can compare a key
 * and its values.
 */
package es.lannefen.canigo.services.webflow.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import net.gencat.ctti.canigo.services.exceptions.*;
import net.gencat.ctti.canigo.services.web.struts.ActionMessagesHelper;
import org.apache.struts.Globals;
import org.apache.struts.action.*;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.webflow.execution.ScopeType;
import org.springframework.webflow.test.MockRequestContext;

/** W8: the utilities. */
public class UtilsTest {

  /**
   * Asserts the set holds exactly one message, then returns the first one filed under property.
   */
  private static ActionMessage only(Object messages, String property) {
    assertEquals(1, ((ActionMessages) messages).size());
    return (ActionMessage) ((ActionMessages) messages).get(property).next();
  }

  /**
   * Publishes t on a fresh context and reads flash scope under Globals.ERROR_KEY; returns key plus
   * values list, e.g. key "biz.key" and values {"7"} give "biz.key[7]", or null when nothing was
   * published.
   */
  private static String published(Throwable t) {
    MockRequestContext context = new MockRequestContext();
    StrutsUtils.populateException(context, t);
    Object messages = context.getFlashScope().get(Globals.ERROR_KEY);
    if (messages == null) {
      return null;
    }
    ActionMessage m = only(messages, ActionMessages.GLOBAL_MESSAGE);
    return m.getKey() + Arrays.asList(m.getValues());
  }

  /** An exception is published in flash scope as Struts messages, keyed by its details. */
  @Test
  public void populateExceptionPerType() {
    Object[] args = new Object[] { "7" };
    // Business, wrapped and system exceptions all publish the key and arguments of their exception
    // details.
    assertEquals("biz.key[7]", published(new BusinessException(new ExceptionDetails("biz.key", args))));
    assertEquals("wrapped.key[7]", published(new WrappedCheckedException(null, new ExceptionDetails("wrapped.key", args))));
    assertEquals("sys.key[7]", published(new SystemException("sys.key", args)));
    // Any other exception publishes EXCEPTION_KEY with its class name and message as values.
    assertEquals(ActionMessagesHelper.EXCEPTION_KEY + "[java.lang.IllegalStateException, boom]", published(new IllegalStateException("boom")));
    // An Error is not published at all.
    assertNull(published(new AssertionError("not an exception")));
  }

  /** Info messages go to a scope under the ERROR key, and are moved or deleted there. */
  @Test
  public void messagesBuildMoveAndDelete() {
    MockRequestContext context = new MockRequestContext();
    // With no scope given, the message goes to flash scope under the error key, filed under
    // STRUTS_ACTION_INFO_KEY rather than the global property.
    StrutsUtils.buildMessage("saved", new Object[] { "order" }, context);
    Object info = context.getFlashScope().get(Globals.ERROR_KEY);
    ActionMessage message = only(info, StrutsUtils.STRUTS_ACTION_INFO_KEY);
    assertEquals("saved", message.getKey());
    assertEquals("order", message.getValues()[0]);

    // Target equal to the source (flash) leaves the same object in place.
    StrutsUtils.populateMessages(context, ScopeType.FLASH);
    assertSame(info, context.getFlashScope().get(Globals.ERROR_KEY));
    // One scope names the target: the messages move out of flash into conversation scope.
    StrutsUtils.populateMessages(context, ScopeType.CONVERSATION);
    assertNull(context.getFlashScope().get(Globals.ERROR_KEY));
    // Two scopes are source then target; the same object is moved, not rebuilt.
    StrutsUtils.populateMessages(context, ScopeType.CONVERSATION, ScopeType.FLOW);
    assertNull(context.getConversationScope().get(Globals.ERROR_KEY));
    assertSame(info, context.getFlowScope().get(Globals.ERROR_KEY));
    StrutsUtils.deleteMessages(context, ScopeType.FLOW);
    assertNull(context.getFlowScope().get(Globals.ERROR_KEY));

    // Null arguments are accepted, and an explicit scope puts the message there.
    StrutsUtils.buildMessage("other", null, context, ScopeType.CONVERSATION);
    assertNotNull(context.getConversationScope().get(Globals.ERROR_KEY));
    // Without a scope, deleteMessages still clears the conversation-scope messages.
    StrutsUtils.deleteMessages(context);
    assertNull(context.getConversationScope().get(Globals.ERROR_KEY));
  }

  @Test
  public void scopeNames() {
    // Scope names are matched ignoring case.
    assertSame(ScopeType.REQUEST, WebFlowUtils.getScope("REQUEST"));
    assertSame(ScopeType.FLASH, WebFlowUtils.getScope("flash"));
    assertSame(ScopeType.FLOW, WebFlowUtils.getScope("Flow"));
    assertSame(ScopeType.CONVERSATION, WebFlowUtils.getScope("conversation"));
    try {
      // "session" is not a web-flow scope, so it is rejected with IllegalArgumentException.
      WebFlowUtils.getScope("session");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  /** Edit denial forces "view"; else a request attribute wins over a parameter. */
  @Test
  public void displayModeSources() {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // No attribute and no parameter gives null.
    assertNull(DisplayModeUtils.getDisplayMode(request));
    request.addParameter("displayMode", "create");
    assertEquals("create", DisplayModeUtils.getDisplayMode(request));
    request.setAttribute("displayMode", "modify");
    request.addParameter("popupMode", "copy");
    // A FALSE denial flag does not force "view".
    request.setAttribute("__deniedEditAccess__", Boolean.FALSE);
    assertEquals("modify", DisplayModeUtils.getDisplayMode(request));
    // With a name, both attribute and parameter are looked up under that name, so the
    // "displayMode" attribute plays no part.
    assertEquals("copy", DisplayModeUtils.getDisplayMode(request, "popupMode"));
    request.setAttribute("__deniedEditAccess__", Boolean.TRUE);
    assertEquals("view", DisplayModeUtils.getDisplayMode(request, "popupMode"));
  }
}
