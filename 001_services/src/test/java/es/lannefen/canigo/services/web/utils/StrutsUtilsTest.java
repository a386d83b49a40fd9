/*
 * Checks the StrutsUtils helpers and DynamicOptionsList. The helpers build forwards with query
 * strings, reset a table's paging page kept in the session, store an info message on the request,
 * and look up beans in a Struts module's own Spring context. The options test loads a Spring
 * context from dynamicOptionsContext.xml and reads option lists through the options service, with
 * a new mock request on each read. It sets the thread's locale, which tearDown resets after every
 * test.
 */
package es.lannefen.canigo.services.web.utils;

import static org.junit.Assert.*;

import java.util.*;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.taglib.util.options.OptionsListServiceBase;

import org.apache.struts.Globals;
import org.apache.struts.action.*;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.*;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.struts.ContextLoaderPlugIn;

/** S13: StrutsUtils and DynamicOptionsList. */
public class StrutsUtilsTest {

  @After
  public void tearDown() {
    // The options test sets English on the current thread, and without this reset that locale
    // would carry into later tests.
    LocaleContextHolder.resetLocaleContext();
  }

  @Test
  public void redirectsWithParameters() throws Exception {
    ActionMapping mapping = new ActionMapping();
    mapping.addForwardConfig(new ActionForward("list", "/list.do", false));
    // This form keeps the mapped forward's redirect flag, which is false here, and appends ?id=7.
    ActionForward forward = StrutsUtils.redirect(mapping, "list", "id", "7");
    assertFalse(forward.getRedirect());
    assertEquals("/list.do?id=7", forward.getPath());
    forward = StrutsUtils.redirect(mapping, "list", true, new String[] { "q" }, new String[] { "a b" });
    assertTrue(forward.getRedirect());
    // Values are URL-encoded, so "a b" becomes a+b.
    assertEquals("/list.do?q=a+b", forward.getPath());
    // A null value leaves its parameter out, and the path stays bare.
    assertEquals("/list.do", StrutsUtils.redirect(mapping, "list", true, "id", null).getPath());
    try {
      // Two names with one value throw an exception whose text is the fixed message asserted
      // below.
      StrutsUtils.redirect(mapping, "list", true, new String[] { "a", "b" }, new String[] { "1" });
      fail();
    } catch (Exception expected) {
      assertEquals("El n\u00ba de par\u00e0metres i de valors no coincideixen", expected.getMessage());
    }
    // The response-based form gives a redirecting forward with the path as given.
    forward = StrutsUtils.redirect(new MockHttpServletResponse(), "/home.do");
    assertTrue(forward.getRedirect());
    assertEquals("/home.do", forward.getPath());
  }

  @Test
  public void resetsPagingStoresInfoMessageAndFindsModuleBeans() {
    MockHttpServletRequest request = new MockHttpServletRequest();
    Map table = new HashMap();
    table.put("pagingPage", "3");
    request.getSession().setAttribute("table1", table);
    request.addParameter("pagingPage", "3");
    // While the request carries a pagingPage parameter, the stored page of 3 is left alone.
    StrutsUtils.resetPagingPage(request, "table1");
    assertEquals("3", table.get("pagingPage"));
    request.removeAllParameters();
    // Without the parameter the table map's page is reset to "1", and a session attribute that
    // does not exist, such as table2, raises no error.
    StrutsUtils.resetPagingPage(request, "table1");
    StrutsUtils.resetPagingPage(request, "table2");
    assertEquals("1", table.get("pagingPage"));

    // The message is stored in an ActionMessages under Globals.ERROR_KEY, filed under the Struts
    // INFO property with its key and arguments.
    StrutsUtils.buildMessage("msg.saved", new Object[] { "X" }, request);
    ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
    assertEquals(1, messages.size());
    ActionMessage message = (ActionMessage) messages.get("org.apache.struts.action.INFO").next();
    assertEquals("msg.saved", message.getKey());
    assertEquals("X", message.getValues()[0]);

    StaticWebApplicationContext module = new StaticWebApplicationContext();
    module.registerSingleton("logService", LoggingService.class);
    module.refresh();
    // The module context is found by the plug-in's prefix plus the module prefix taken from the
    // request's MODULE_KEY config, "/admin" here.
    request.getSession().getServletContext().setAttribute(ContextLoaderPlugIn.SERVLET_CONTEXT_PREFIX + "/admin", module);
    request.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl("/admin"));
    assertSame(module.getBean("logService"), StrutsUtils.getBeanFromModule(request, "logService"));
    assertSame(module.getBean("logService"), StrutsUtils.getBeanFromModule(request, LoggingService.class));
    // An unknown name or an unregistered type gives null rather than an exception.
    assertNull(StrutsUtils.getBeanFromModule(request, "other"));
    assertNull(StrutsUtils.getBeanFromModule(request, Integer.class));
  }

  /** Lists from bundles in the user's locale, sorted by label or (CUSTOM per list) by value. */
  @Test
  public void dynamicOptionsListLoadsSortedBundleLists() {
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("dynamicOptionsContext.xml");
    OptionsListServiceBase service = (OptionsListServiceBase) ctx.getBean("optionsListService");
    // Under the default locale the colors list is sorted by label.
    assertEquals("[Blau=2, Verd=3, Vermell=1]", options(service, "colors"));
    DynamicOptionsList dynamic = (DynamicOptionsList) ctx.getBean("dynamicOptionsList");
    LocaleContextHolder.setLocale(Locale.ENGLISH);
    dynamic.setSortField("CUSTOM");
    dynamic.setOptionsListsMap(Collections.singletonMap("colors",
        Arrays.asList(new Object[] { "options.colors", new Integer(DynamicOptionsList.SORT_VALUE) })));
    dynamic.init();
    // After init reloads the lists in English, they are ordered by value 1, 2, 3 instead of by
    // label.
    assertEquals("[Red=1, Blue=2, Green=3]", options(service, "colors"));
    dynamic.setI18nService(null);
    dynamic.setDynamicOptionsListResourceBundle("colors", "options.colors");
    // Without an i18n service, registering the bundle yields an empty list.
    assertEquals("[]", options(service, "colors"));
  }

  /**
   * Flattens the options into label=value pairs in the order the service returns them.
   */
  private static String options(OptionsListServiceBase service, String name) {
    List result = new ArrayList();
    for (Iterator it = service.getOptions(name, new MockHttpServletRequest()).iterator(); it.hasNext();) {
      Map option = (Map) it.next();
      result.add(option.get("label") + "=" + option.get("value"));
    }
    return result.toString();
  }
}
