/*
 * Writes HTML tags into the page output that load a script or a style sheet from fixed folders
 * under the web application's context path.
 */
package es.lannefen.canigo.services.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.TagUtils;

/**
 * Contains some utilities for use in JSPs (e.g. to write style sheets or javascripts).
 *
 */
public class JspUtil {

	public static void addScript(PageContext pageContext, String script) throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<script src=\"");
		sb.append(((HttpServletRequest) pageContext.getRequest()).getContextPath());
		sb.append("/scripts");
		// The name is appended right after /scripts, so it needs its own leading slash: a context
		// path /app and script /menu.js give /app/scripts/menu.js.
		sb.append(script);
		sb.append("\" type=\"text/javascript\">");
		sb.append("</script>\n");
		TagUtils.getInstance().write(pageContext, sb.toString());
	}

	public static void addStyle(PageContext pageContext, String style) throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<link href=\"");
		sb.append(((HttpServletRequest) pageContext.getRequest()).getContextPath());
		sb.append("/css");
		// The same rule applies here: /main.css becomes /app/css/main.css.
		sb.append(style);
		sb.append("\" rel=\"stylesheet\" type=\"text/css\" />\n");
		TagUtils.getInstance().write(pageContext, sb.toString());
	}

}
