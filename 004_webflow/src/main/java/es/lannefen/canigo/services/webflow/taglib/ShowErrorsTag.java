package es.lannefen.canigo.services.webflow.taglib;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>This tag is responsible for showing form bean validation errors
 * reported by the WAF.</p>
 * <p>This tag is usually placed just after the <code>body</code> tag
 * to initialize the custom javascript code that shows bean validation
 * errors. If there are errors reported by the WAF, this tag prints a
 * piece of code that'll be executed when the document finishes
 * loading.</p>
 * <p>For this solution to work as average, all elements whose validation
 * errors are going to be displayed <b>must</b> have an <code>id</code>
 * attribute, so in the case above, javascript code will be able to
 * located the element/s that contain the issues.</p> 
 */
public class ShowErrorsTag extends TagSupport {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Main startTag validation.
     * @return the tag status.
     * @throws JspException in case of error.
     */
    public int doStartTag() throws JspException {
        // Retrieve validation errors messages
        Object errors = this.pageContext.findAttribute(
                "__WEBFLOW_VALIDATION_ERRORS__");
        // If there are error messages, go on
        if (errors != null) {
            StringBuffer sb = new StringBuffer();
            // Prefixing the context path keeps the script URL valid wherever the application is
            // deployed.
            sb.append("<script src=\"");
            sb.append(((HttpServletRequest) this.pageContext.getRequest())
                    .getContextPath());
            sb.append("/scripts/ajax/ajaxtags/canigo-ajaxtags-validation.js");
            sb.append("\" type=\"text/javascript\">");
            sb.append("</script>\n");
            sb.append("<script type=\"text/javascript\">\n");
            sb.append("<!--\n");
            // The helper functions are written first, in the same script block as the code that
            // calls them.
            this.printOnLoadFunction(sb);                   
            this.printBrowserTestFunction(sb);
            sb.append("var _disabledElem = {disabled: false};\n");
            // The errors value is inserted as a bare script expression, not a quoted string, so
            // its text must already be a valid JavaScript literal. Only the characters handled by
            // escapeScriptContent are changed.
            sb.append("var validationErors = "
                    + escapeScriptContent(errors.toString()) + ";\n");
            // Both branches run the same validation call and differ only in how it is attached to
            // page load.
            sb.append("if (isExplorer()) {\n");
            this.printExplorerCallback(sb);
            sb.append("} else {\n");
            this.printW3CCallback(sb);
            sb.append("}\n");
            sb.append("//-->\n");
            sb.append("</script>\n");
            try {
                this.pageContext.getOut().write(sb.toString());
            }
            catch (IOException ex) {
                throw new JspException("Could not write output", ex);
            }
        }
        // The tag body is never evaluated, whether or not errors were found.
        return SKIP_BODY;
    }

    /**
     * Escapes the characters that would end or alter the enclosing
     * script element when the given value is embedded in it.
     * @param value the value to embed.
     * @return the value with <code>&lt;</code>, <code>&gt;</code> and
     * line separators written as javascript unicode escapes.
     */
    private static String escapeScriptContent(final String value) {
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Writing '<' and '>' as escapes stops a "</script>" inside the data from closing the
            // element early. JavaScript treats U+2028 and U+2029 as line terminators, which would
            // end a string literal.
            if (c == '<') {
                out.append("\\u003C");
            } else if (c == '>') {
                out.append("\\u003E");
            } else if (c == '\u2028') {
                out.append("\\u2028");
            } else if (c == '\u2029') {
                out.append("\\u2029");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Prints the function to call when the document finishes loading
     * for W3C compliant browsers.
     * @param sb the string buffer to print to.
     */
    private void printW3CCallback(final StringBuffer sb) {
        sb.append("Event.observe(window, 'load', function() {\n");
        sb.append("callbackValidateForm(");
        sb.append("validationErors, {}, 'null', 'null', 'null');\n");
        sb.append("});\n");
    }

    /**
     * Prints the function to call when the document finishes loading
     * for Internet Explorer browsers.
     * @param sb the string buffer to print to.
     */
    private void printExplorerCallback(final StringBuffer sb) {
        sb.append("registerOnLoad(function() {\n");
        sb.append("callbackValidateForm(");
        sb.append("validationErors, {}, 'null', 'null', 'null');\n");
        sb.append("});\n");

    }

    /**
     * Prints the function to test if the browser in use
     * is Internet Explorer.
     * @param sb the string buffer to print to.
     */
    private void printBrowserTestFunction(final StringBuffer sb) {
        sb.append("function isExplorer() {\n");
        sb.append("return navigator.appName == ");
        sb.append("\'Microsoft Internet Explorer\';\n");
        sb.append("}\n");
    }

    /**
     * Prints out the function to append to the onload event
     * for W3C compliant browsers.
     * @param sb the string buffer to print to.
     */
    private void printOnLoadFunction(final StringBuffer sb) {
        sb.append("function registerOnLoad(func) {\n");
        // The body element must already exist when this function is called. That is why the tag
        // goes after the opening body tag.
        sb.append("var elem = document.getElementsByTagName(\"body\")[0];\n");
        sb.append("var oldonload = elem.onload;\n");
        sb.append("elem.onload = function() {\n");
        // Any onload handler already set on the body is kept and runs before func, so other page
        // code is not replaced.
        sb.append("if (oldonload != null");
        sb.append(" && typeof oldonload == 'function') {\n");
        sb.append("oldonload();\n");
        sb.append("}\n");
        sb.append("func();\n");
        sb.append("}\n");
        sb.append("}\n");
    }
}
