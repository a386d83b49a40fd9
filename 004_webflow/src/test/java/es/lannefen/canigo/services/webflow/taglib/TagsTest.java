/*
 * Runs three JSP tags on a mock page built from a servlet context, request, response and page
 * context shared by each test. ShowErrorsTag turns validation errors kept in the session into an
 * inline script, WebFlowModeTag includes its body only when the display mode matches one of its
 * modes, and ValueListParametersTag adds link parameters to its parent table tag.
 */
package es.lannefen.canigo.services.webflow.taglib;

import static org.junit.Assert.*;

import java.util.Map;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import net.mlw.vlh.web.tag.ValueListSpaceTag;
import org.junit.Test;
import org.springframework.mock.web.*;

/** W7: the tags on a mock page. */
public class TagsTest {

  private final MockServletContext servletContext = new MockServletContext();

  private final MockHttpServletRequest request = new MockHttpServletRequest(servletContext);

  private final MockHttpServletResponse response = new MockHttpServletResponse();

  /**
   * Tag output goes to the page's writer; it only reaches the response after
   * pageContext.getOut().flush().
   */
  private final MockPageContext pageContext = new MockPageContext(servletContext, request, response);

  /** Validation errors become a script that runs the validation callback on load, escaped for the script element. */
  @Test
  public void showErrorsWritesValidationScript() throws Exception {
    ShowErrorsTag tag = new ShowErrorsTag();
    tag.setPageContext(pageContext);
    // No validation errors in the session: the tag writes nothing and skips its body.
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    assertEquals("", response.getContentAsString());

    request.setContextPath("/shop");
    // The error JSON holds a closing script tag and U+2028 so the escaping can be checked.
    request.getSession().setAttribute("__WEBFLOW_VALIDATION_ERRORS__", "{\"name\":\"</script><b>\u2028\"}");
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    pageContext.getOut().flush();
    String html = response.getContentAsString();
    // The script include path is built from the request's context path "/shop".
    assertTrue(html.startsWith("<script src=\"/shop/scripts/ajax/ajaxtags/canigo-ajaxtags-validation.js\" type=\"text/javascript\"></script>\n"));
    assertTrue(html.contains("var validationErors = {\"name\":\"\\u003C/script\\u003E\\u003Cb\\u003E\\u2028\"};\n"));
    // Exactly two closing tags: one for the include and one for the inline script, none from the
    // escaped JSON.
    assertEquals(2, html.split("</script>").length - 1);
    // With no further attributes set on the tag, the last three callback arguments print as
    // 'null'.
    assertTrue(html.contains("if (isExplorer()) {\nregisterOnLoad(function() {\ncallbackValidateForm(validationErors, {}, 'null', 'null', 'null');"));
    assertTrue(html.contains("} else {\nEvent.observe(window, 'load', function() {\ncallbackValidateForm(validationErors"));
  }

  /** The body shows when the view's display mode is one of the tag's modes. */
  @Test
  public void webFlowModeTagMatchesDisplayMode() throws Exception {
    WebFlowModeTag tag = new WebFlowModeTag();
    tag.setPageContext(pageContext);
    // Modes may be separated by '/' or ':' here and by ',' later; the attribute is evaluated as an
    // expression on each doStartTag.
    pageContext.setAttribute("modes", "modify/create:copy");
    tag.setMode("${modes}");
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    // "Create" matches "create", so case is ignored.
    request.addParameter("displayMode", "Create");
    assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
    // Denied edit access forces the display mode to "view", so the create mode no longer matches
    // until the mode is "view".
    request.setAttribute("__deniedEditAccess__", Boolean.TRUE);
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    tag.setMode("view");
    assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());

    request.removeAttribute("__deniedEditAccess__");
    // The display mode is now read from the "mode" parameter; "copy" does not match "view".
    tag.setParameter("mode");
    request.addParameter("mode", "copy");
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    tag.setMode("create,copy");
    assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
    // JSTL gives "" for a missing value: no mode, no body (the required attribute is not checked here).
    tag.setMode("${noModes}");
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
  }

  /** name=value pairs are added to the enclosing list's link parameters. */
  @Test
  public void valueListParametersAddToParentTable() throws Exception {
    ValueListSpaceTag table = new ValueListSpaceTag();
    table.setPageContext(pageContext);
    table.doStartTag();
    ValueListParametersTag tag = new ValueListParametersTag();
    tag.setPageContext(pageContext);
    tag.setParent(table);
    pageContext.setAttribute("customer", "c7");
    // Per the assertions, 'x' and 'y=1=2' add nothing, 'status==open' yields "open", and the two
    // customer entries gather as c7 then c8 after evaluating ${customer}.
    tag.setParameters("customer=${customer},x,y=1=2,status==open,customer=c8");
    assertEquals(Tag.SKIP_BODY, tag.doStartTag());
    Map params = table.getTableInfo().getParameters();
    assertEquals(2, params.size());
    assertArrayEquals(new String[] { "c7", "c8" }, (String[]) params.get("customer"));
    assertArrayEquals(new String[] { "open" }, (String[]) params.get("status"));

    // With no parent the tag throws a JspException instead of dropping the parameters.
    tag.setParent(null);
    try {
      tag.doStartTag();
      fail();
    } catch (JspException e) {
      assertEquals("Could not find parent ValueListSpaceTag.", e.getMessage());
    }
  }
}
