/*
 * Checks how the list, button and cancel tags render on a mock page context backed by a static
 * Spring web context. setUp registers a configuration bean that holds app.version, an i18n bean,
 * and a ButtonTag bean named buttonTagDefaults that is wired to that i18n bean. It then publishes
 * the context, a TagMessages message resource and a root Struts module on the servlet context.
 * Each test sets tag attributes and request attributes, then calls render, which runs the tag's
 * start and end on a fresh response and returns what was written.
 */
package es.lannefen.canigo.services.web.struts.taglib;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.web.struts.taglib.forms.ButtonTag;
import es.lannefen.canigo.services.web.struts.taglib.forms.CancelTag;

import java.util.Collections;
import java.util.Properties;

import javax.servlet.jsp.tagext.*;

import net.gencat.ctti.canigo.services.configuration.ConfigurationService;
import net.gencat.ctti.canigo.services.i18n.impl.SpringI18nServiceImpl;

import org.apache.struts.Globals;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.MessageResourcesFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.mock.web.*;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** S11: tags rendered on spring-test's MockPageContext. */
public class TagsTest {

  /**
   * The request, the Spring context and every rendered page share this servlet context, and setUp
   * stores the lookup attributes on it.
   */
  private MockServletContext servletContext = new MockServletContext();

  /**
   * A test reuses one request across its renders, so an attribute such as displayMode stays set
   * for every later render in that test.
   */
  private MockHttpServletRequest request = new MockHttpServletRequest(servletContext);

  private StaticWebApplicationContext wac = new StaticWebApplicationContext();

  @Before
  public void setUp() {
    Properties props = new Properties();
    props.setProperty("app.version", "2.1");
    MutablePropertyValues config = new MutablePropertyValues();
    config.addPropertyValue("properties", props);
    // The Properties reach the bean through its "properties" property, and ContextVariablesTag
    // later reads app.version from them.
    wac.registerSingleton("configurationService", ConfigurationService.class, config);
    wac.registerSingleton("i18nService", SpringI18nServiceImpl.class);
    MutablePropertyValues defaults = new MutablePropertyValues();
    defaults.addPropertyValue("i18nService", new RuntimeBeanReference("i18nService"));
    // The assertion on the i18n service further down shows that a ButtonTag built with new ends up
    // holding this context's i18nService bean.
    wac.registerSingleton("buttonTagDefaults", ButtonTag.class, defaults);
    wac.setServletContext(servletContext);
    // Beans are only created on refresh, so every registration and the servlet context must be in
    // place before this call.
    wac.refresh();
    // The context is stored under the standard root attribute so that lookups through the servlet
    // context find it.
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    // The button labels asserted below come from this TagMessages resource, not from the value set
    // on the tag.
    servletContext.setAttribute(Globals.MESSAGES_KEY, MessageResourcesFactory.createFactory().createResources("TagMessages"));
    // An empty prefix makes this the default module.
    servletContext.setAttribute(Globals.MODULE_KEY, new ModuleConfigImpl(""));
  }

  /**
   * A fresh response on each call keeps earlier output out of the result, and the SKIP_BODY
   * assertion makes any tag that asks for its body fail here.
   */
  private String render(TagSupport tag) throws Exception {
    MockHttpServletResponse response = new MockHttpServletResponse();
    MockPageContext pageContext = new MockPageContext(servletContext, request, response);
    tag.setPageContext(pageContext);
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    tag.doEndTag();
    // The page writer buffers its output, so it must be flushed before the response holds the
    // text.
    pageContext.getOut().flush();
    return response.getContentAsString();
  }

  @Test
  public void contextVariablesTagPrintsConfiguredProperty() throws Exception {
    ContextVariablesTag tag = new ContextVariablesTag();
    tag.setKey("app.version");
    assertEquals("2.1", render(tag));
    tag.setKey("missing");
    // A key that is missing from the configuration is printed as the text "null" rather than as
    // nothing.
    assertEquals("null", render(tag));
  }

  @Test
  public void buttonTagTakesLabelFromBundleAndMode() throws Exception {
    ButtonTag button = new ButtonTag();
    button.setKey("button.save");
    button.setValue("ignored");
    // The expression is evaluated against request attributes, so with item as a map of id to "7"
    // the onclick becomes save(7).
    button.setOnclick("save(${item.id})");
    button.setMode("${buttonMode}");
    request.setAttribute("item", Collections.singletonMap("id", "7"));
    // With no displayMode set, "E,E,N" renders an enabled button. Changing only the third entry
    // from N to D turns the empty inspect output into a disabled button, so in that display mode
    // the third entry decides.
    request.setAttribute("buttonMode", "E,E,N");
    assertEquals("<input type=\"button\" value=\"Desa\" onclick=\"save(7)\" />", render(button));
    assertSame(wac.getBean("i18nService"), button.getI18nService());
    request.setAttribute("displayMode", "inspect");
    // The displayMode attribute stays on the shared request, so from here on the button renders in
    // inspect mode.
    assertEquals("", render(button));
    request.setAttribute("buttonMode", "E,E,D");
    assertTrue(render(button).endsWith(" disabled=\"disabled\" />"));
    // Rendering as disabled does not touch the disabled property, and the mode keeps its raw
    // expression, so the tag can be rendered again with new request values.
    assertFalse(button.getDisabled());
    assertEquals("${buttonMode}", button.getMode());
    // A key with no message keeps the given value.
    button = new ButtonTag();
    button.setKey("button.nosuchkey");
    button.setValue("Given value");
    assertEquals("<input type=\"button\" value=\"Given value\" />", render(button));
  }

  @Test
  public void cancelTagTakesLabelFromBundleAndMode() throws Exception {
    CancelTag cancel = new CancelTag();
    cancel.setKey("button.cancel");
    // With no mode, the cancel button is a submit named with the Struts cancel key, and its
    // onclick sets bCancel.
    assertEquals("<input type=\"submit\" name=\"org.apache.struts.taglib.html.CANCEL\" value=\"Torna\""
        + " onclick=\"bCancel=true;\" />", render(cancel));
    // N renders nothing and D renders a disabled button; with C and a valign, the input is wrapped
    // in a table cell.
    cancel.setMode("N");
    assertEquals("", render(cancel));
    cancel.setMode("D");
    assertTrue(render(cancel).endsWith(" disabled=\"disabled\" />"));
    cancel.setMode("C");
    cancel.setValign("top");
    assertTrue(render(cancel).startsWith("<td valign=\"top\"><input type=\"submit\""));
  }
}
