// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web.tag.support;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.springframework.web.util.ExpressionEvaluationUtils;

/**
 * Prepares a label (a header title, a message) for the page: evaluates the JSP expressions
 * (${...}) it holds.
 */
public class DisplayHelper {

  /**
   * @param pageContext the page
   * @param text the label
   * @return the label with its expressions evaluated
   * @throws JspException if an expression cannot be evaluated
   */
  public String help(PageContext pageContext, String text) throws JspException {
    return ExpressionEvaluationUtils.evaluateString("label", text, pageContext);
  }
}
