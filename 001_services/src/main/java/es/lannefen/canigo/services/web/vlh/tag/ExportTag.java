package es.lannefen.canigo.services.web.vlh.tag;

import es.lannefen.canigo.services.web.vlh.tag.support.DisplayProvider;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.util.JspUtils;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.util.ModuleUtils;

/**
 * ValueListHandler extension to provide support for export menu item.
 * 
 */
public class ExportTag extends TagSupport {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	/** Default target = _blank. */
	public static final String DEFAULT_TARGET = "_blank";
	/** Flow execution key parameter name. */
	public static final String FLOW_EXECUTION_KEY_PATAMETER = "_flowExecutionKey";
	/** Target attribute. */
	private String target = DEFAULT_TARGET;
	/** URL attribute. */
	private String url;
	/** Reference to native VLH parent tag. */
	private ValueListSpaceTag rootTag;
	/** Whether or not the export points to a WebFlow or not. */
	private boolean webFlow = false;

	/**
	 * {@inheritDoc}
	 * @return the return code of the tag
	 */
	@Override
	public int doStartTag() throws JspException {
		// A pooled handler may sit under another root tag than on its last use.
		rootTag = null;
		StringBuffer sb = new StringBuffer();
		if (getRootTag() instanceof RootTag && ((RootTag) getRootTag()).getDisplayProvider() instanceof DisplayProvider) {
			// For "report.do?type=pdf", action is "report.do" and params is "type=pdf". An url
			// without "?" is all action, with no params.
			int query = url.indexOf("?");
			String action = query < 0 ? url : url.substring(0, query);
			String params = query < 0 ? "" : url.substring(query + 1);
			if (this.webFlow) {
				String flowExecutionKey = pageContext.getRequest().getParameter(FLOW_EXECUTION_KEY_PATAMETER);
				// The current flow execution key goes first. If the request lacks that parameter,
				// the text "null" is sent as its value.
				params = FLOW_EXECUTION_KEY_PATAMETER + "=" + flowExecutionKey + "&" + params;
			}
			// Adds the table's own parameters to the ones already in the url.
			String allParameters = processIncludeParameters(params);
			// Builds javascript:vlMenu<tableId>.doExport('action', {params}, 'target',
			// '<millis>'). Because the last argument is the current time, each rendering passes a
			// different value.
			sb.append("<a href=\"javascript:vlMenu");
			sb.append(getRootTag().getTableInfo().getId());
			sb.append(".doExport('");
			sb.append(action);
			sb.append("', ");
			sb.append(getParameters(allParameters));
			sb.append(", '");
			sb.append(this.target);
			sb.append("', '");
			sb.append(System.currentTimeMillis());
			sb.append("');\">");
		} else {
			// Fallback plain link: context path, then Struts module prefix, then "/", then url
			// written as given. Example: "/app" + "/admin" + "/list.do".
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			sb.append("<a href=\"");
			sb.append(request.getContextPath());
			sb.append(ModuleUtils.getInstance().getModuleConfig(request).getPrefix());
			sb.append("/");
			sb.append(url);
			sb.append("\">");
		}
		TagUtils.getInstance().write(pageContext, sb.toString());
		// The body becomes the link text. doEndTag closes the anchor.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * {@inheritDoc}
	 * @return the return code of the tag
	 */
	@Override
	public int doEndTag() throws JspException {
		TagUtils.getInstance().write(pageContext, "</a>");
		return EVAL_PAGE;
	}

	/**************************************************************************
	 * Export support
	 *************************************************************************/

	/**
	 * Returns the enclosing VLH root tag, looked up once per use of the tag and cached.
	 * @return the enclosing root tag
	 */
	public ValueListSpaceTag getRootTag() {
		if (rootTag == null) {
			rootTag = (ValueListSpaceTag) JspUtils.getParent(this, ValueListSpaceTag.class);
		}
		return rootTag;
	}
	
	/**
	 * Process include parameters to complete parameters list for export process.
	 * @param parameters parameters to be added to
	 * @return new parameters, including original ones
	 */
	@SuppressWarnings("unchecked")
	protected String processIncludeParameters(String parameters) {
		StringBuffer sb = new StringBuffer(parameters);
		// A separator is added only when there are url parameters. A trailing "&" is left in the
		// result, and getParameters ignores it.
		if (sb.length() > 0) {
			sb.append("&");
		}
		Map<String, String[]> includeParams = getRootTag().getTableInfo().getParameters();
		for (Iterator<Map.Entry<String, String[]>> it = includeParams.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String[]> entry = it.next();
			String paramName = entry.getKey() + "=";
			// Parameters already present in the url win over the table's parameters; a name is
			// matched whole, so "page=" is not found in "subpage=".
			if (("&" + parameters).indexOf("&" + paramName) != -1) {
				continue;
			}
			String[] paramValue = entry.getValue();
			// Only the first value of a multi-valued table parameter is passed on.
			sb.append(paramName).append(paramValue[0]).append("&");
		}
		return sb.toString();
	}
	
	/**
	 * Returns the parameters of the export link.
	 * @param params parameters string
	 * @return javascript representation of parameters string
	 */
	private String getParameters(String params) {
		StringBuffer sb = new StringBuffer("{");
		// StringTokenizer skips empty tokens, so doubled or trailing "&" yield no entry.
		StringTokenizer st = new StringTokenizer(params, "&");
		while(st.hasMoreTokens()) {
			String[] param = st.nextToken().split("=");
			sb.append("'");
			sb.append(escapeJavaScriptAttribute(param[0]));
			sb.append("': '");
			// A token without "=" gets an empty value. "a=1&&b=" gives {'a': '1', 'b': ''}.
			sb.append(escapeJavaScriptAttribute(param.length > 1 ? param[1] : ""));
			sb.append("'");
			if (st.hasMoreTokens()) {
				sb.append(", ");
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Escapes a value written inside a single-quoted javascript string
	 * that is itself placed in a double-quoted HTML attribute.
	 * @param value value to escape
	 * @return escaped value
	 */
	private static String escapeJavaScriptAttribute(String value) {
		// The browser decodes HTML entities before running the script. So javascript escaping is
		// applied to backslash, quote and line breaks, and HTML entities to characters that would
		// end the attribute. O'Neil & "x" becomes O\'Neil &amp; &quot;x&quot;.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '"': sb.append("&quot;"); break;
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**************************************************************************
	 * Getters & setters - Tag processing
	 *************************************************************************/

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Indicates whether or not the export will be the start of a WebFlow.
	 * @return whether or not the export will be the start of a WebFlow.
	 */
	public boolean isWebFlow() {
		return webFlow;
	}

	/**
	 * Sets whether or not the export will be the start of a WebFlow.
	 * @param webFlow whether or not the export will be the start of a WebFlow.
	 */
	public void setWebFlow(boolean webFlow) {
		this.webFlow = webFlow;
	}
}
