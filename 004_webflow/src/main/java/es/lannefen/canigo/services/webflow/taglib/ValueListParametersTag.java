package es.lannefen.canigo.services.webflow.taglib;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.mlw.vlh.web.tag.ValueListSpaceTag;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;

/**
 * It's possible to add extra parameters that must be present to the
 * parameters tag in the display tag to retrieve filtered list pages.
 * For example, imagine a webflow view with a page that has a list
 * filtered by a condition that's entered by user in a text field. If user
 * enters the value 'hello', but the page returned by the WAF has a 
 * code generated for the text field such as <code>&lt;input type=&quot;text&quot; id=&quot;myElement&quot; name=&quot;myElement&quot;/&gt;</code>, then we can avoid user to retype the value of the field
 * by adding the tag as follows:
 * <pre>
 * &lt;display:parameters ...&gt;
 * 	&lt;c:set var=&quot;myElement&quot;&gt;${param.myElement}&lt;c:set/&gt;
 * 	&lt;value-list-parameters parameters=&quot;${param=myElement=${myElement}&quot;/&gt;
 * &lt;/display:parameters&gt;
 * </pre> 
 * 
 * <P> The <CODE>ValueListParametersTag</CODE> does the same as the
 *  <CODE>net.mlw.vlh.web.tag.ValueListParamTag</CODE>, but allows of
 *  adding more than one parameter to a display tag.</P>
 */
public class ValueListParametersTag extends TagSupport {

    /**
     * Serial version identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The parameters, as comma separated <code>name=value</code> pairs.
     */
    private String parameters;


    /**
     * Main startTag validation.
     * @return the tag status.
     * @throws JspException in case of error.
     */
    public int doStartTag() throws JspException {
        // If a parameters tag is declared without any parameter throw
        // an exception.
        final String resolvedParameters = (java.lang.String) ExpressionUtil
                .evalNotNull("extraParams", "parameters",
                        parameters, java.lang.String.class, this, pageContext);

        // Search a parent value list space tag
        ValueListSpaceTag rootTag = (ValueListSpaceTag) findAncestorWithClass(this,
                ValueListSpaceTag.class);

        // Return exception if there isn't a parent value list space tag
        if (rootTag == null) {
            // This tag only works nested inside a ValueListSpaceTag. Outside one, the page fails
            // here.
            throw new JspException("Could not find parent ValueListSpaceTag.");
        }

        // Add parameters to the parent tag
        addParameters(resolvedParameters, rootTag);

        // Continue anyway with the page loading
        return SKIP_BODY;

    }

    /**
     * Adds an array of parameters to the root value list space tag.
     * @param vars The parameters declared in the jsp.
     * @param rootTag The root value list space tag.
     */
    protected void addParameters(final String vars, final ValueListSpaceTag rootTag) {
        // Pairs are split on ',' and then on '=', so names and values cannot contain either
        // character. StringTokenizer drops empty tokens, so any entry that does not give exactly
        // two tokens is silently skipped. For "x=1,y,z=2=3" only x=1 is added. For "a==b", a=b is
        // added.
        StringTokenizer st = new StringTokenizer(vars, ",");
        while (st.hasMoreTokens()) {
            String argument = st.nextToken();
            StringTokenizer pairTokenizer = new StringTokenizer(argument, "=");
            if (pairTokenizer.countTokens() == 2) {
                String paramName = pairTokenizer.nextToken();
                String paramValue = pairTokenizer.nextToken();
                rootTag.addParam(paramName, paramValue);
            }
        }
    }

    /**
     * @return Returns the parameters.
     */
    public String getParameters() {
        return parameters;
    }

    /**
     * @param parameters Sets the parameters to set.
     */
    public void setParameters(final String parameters) {
        this.parameters = parameters;
    }


}
