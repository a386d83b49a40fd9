package es.lannefen.canigo.services.webflow.taglib;

import es.lannefen.canigo.services.webflow.logging.FlowLoggingLevel;
import es.lannefen.canigo.services.webflow.util.DisplayModeUtils;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;

import org.apache.taglibs.standard.tag.el.core.ExpressionUtil;
import org.springframework.web.util.ExpressionEvaluationUtils;

/**
 * <p>This tag extends the body if a view is in a given
 * display webflow mode. This tag has different attributes:</p>
 * <ul>
 * <li><code>mode</code>: mandatory. This attribute indicates the modes in which the
 * body must be shown.</li>
 * <li><code>parameter</code>: optional. This attributes indicates the name of the
 * parameter to use to recover the mode in which the current view is being previously.
 * If not defined, by default the application will look for the parameter whose name
 * is <i>displayMode</i>.</li>
 * </ul>
 * <p>As an example, if the body returned by the WAF must be shown only
 * if the view is in modify or create mode, the following code must be used:</p>
 * <pre>
 * &lt;c:webflowMode mode="modify,create"&gt;
 *      &lt;div ... &gt;
 *      javascript code, ....
 *      &lt;/div&gt;
 * &lt;/c:webflowMode&gt;
 * </pre>
 */
public class WebFlowModeTag extends BodyTagSupport {

    /**
     * Serial version identifier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default mode parameter.
     */
    public static String DEFAULT_MODE_PARAMETER = "_eventId";

    
    /**
     * The mode or modes in which the body must be shown.
     */
    private String mode;

    /**
     * The mode parameter name in request.
     */
    private String parameter;
  

    /**
     * Main startTag validation.
     * @return the tag status.
     * @throws JspException in case of error.
     */
    public int doStartTag() throws JspException {
        // The logging service may be absent. In that case the debug trace below is skipped, but
        // matching still works.
        LoggingService logService = (LoggingService) getBean(LoggingService.class);
        /* If a tag is declared without any mode throw
         * an exception.
         */        
        final String resolvedMode = (String) ExpressionUtil
        .evalNotNull("mode", "mode",
                mode, String.class, this, this.pageContext);
        
        // A null parameter falls back to "displayMode" below, not to DEFAULT_MODE_PARAMETER.
        String resolvedParameter = ExpressionEvaluationUtils
        		.evaluateString("parameter",
                        parameter,
                        this.pageContext);
        
        /* In parameter contains the parameter name of the request
         * attribute to check. If parameter is null, use the default
         * one.
         */
        String parameterKey = (resolvedParameter == null ? "displayMode" :
            resolvedParameter);
        
        /* Retrieve the display mode of the current view. */
        String computedMode = DisplayModeUtils.getDisplayMode(
                (HttpServletRequest) this.pageContext.getRequest(),
                parameterKey);
        // When no display mode can be found, the body is always skipped.
        if (computedMode != null) {
            // Modes may be separated by '/', ':' or ','. For example, "modify/create" and
            // "modify,create" match the same modes. Empty tokens are ignored.
            StringTokenizer st = new StringTokenizer(resolvedMode, "/:,");
            if (logService != null) {
            	Log log = logService.getLog(getClass());
                FlowLoggingLevel.DEBUG.log(log, "Comparing modes " + resolvedMode + 
                        " with " + computedMode);
            }
            while(st.hasMoreElements()) {
                // The comparison ignores case, so "Modify" matches "modify". The first match
                // includes the body.
                if (st.nextToken().equalsIgnoreCase(computedMode)) {
                    /* If found, extend the bodyTag. */
                    return EVAL_BODY_INCLUDE;                    
                }
            }
        }
        /* If no mode to match, do nothing. */
        return SKIP_BODY;

    }

    /**
     * Checks the end tag.
     * @return the tag status.
     * @throws JspException in case of error.
     */
    public int doEndTag() throws JspException {
        // The rest of the page is always evaluated, whether or not the body was shown.
        return EVAL_PAGE;
    }



    /**
     * Reference to the java beans container.
     * @param clazz the class definition of the bean
     * to retrieve.
     * @return the bean.
     */
    private Object getBean(final Class clazz) {
        return WebApplicationContextUtils.getBeanOfType(
                this.pageContext.getServletContext(), clazz);
    }
    

    /**
     * @return Returns the mode.
     */
    public String getMode() {
        return this.mode;
    }

    /**
     * @param mode The mode to set.
     */
    public void setMode(final String mode) {
        this.mode = mode;
    }
    /**
     * @return Returns the parameter.
     */
    public String getParameter() {
        return this.parameter;
    }

    /**
     * @param parameter The parameter to set.
     */
    public void setParameter(final String parameter) {
        this.parameter = parameter;
    }

}
