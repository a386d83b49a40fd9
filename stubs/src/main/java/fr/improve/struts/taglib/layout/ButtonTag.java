/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 */
package fr.improve.struts.taglib.layout;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * Tag that renders an HTML button: <code>&lt;input type="button" value="..." onclick="..."&gt;</code>,
 * disabled when <code>disabled</code> is set, nothing at all when <code>display</code> is false, and
 * wrapped in its own table cell (<code>&lt;td valign="..."&gt;</code>) when <code>cell</code> is set.
 *
 * The container calls doStartTag, which calls doStartLayoutTag: subclasses override
 * doStartLayoutTag to work out the dynamic values, then call it on super to render. doEndTag puts back
 * the values the page gave (kept in the jsp* fields), since a container may reuse the tag handler
 * without setting its attributes again.
 */
public class ButtonTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	/** Mode as the page gave it, before evaluation. */
	protected String jspMode;

	/** Disabled flag as the page gave it, before the mode changed it. */
	protected boolean jspDisabled;

	/** Onclick as the page gave it, before evaluation. */
	protected String jspOnclick;

	/** False: the tag renders nothing. */
	protected boolean display = true;

	/** True: the button is rendered inside its own table cell. */
	protected boolean cell = false;

	/** Vertical alignment of the cell the button is rendered in. */
	protected String valign;

	private String value;
	private String onclick;
	private boolean disabled;
	private String mode;

	private boolean jspDisplay;
	private boolean jspCell;

	public int doStartTag() throws JspException {
		jspMode = mode;
		jspDisabled = disabled;
		jspOnclick = onclick;
		jspDisplay = display;
		jspCell = cell;
		return doStartLayoutTag();
	}

	/**
	 * Writes the button as the current values describe it.
	 */
	public int doStartLayoutTag() throws JspException {
		if (display) {
			TagUtils.getInstance().write(pageContext, render());
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		setMode(jspMode);
		setDisabled(jspDisabled);
		setOnclick(jspOnclick);
		display = jspDisplay;
		cell = jspCell;
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		jspMode = null;
		jspDisabled = false;
		jspOnclick = null;
		display = true;
		cell = false;
		valign = null;
		value = null;
		onclick = null;
		disabled = false;
		mode = null;
	}

	private String render() {
		TagUtils utils = TagUtils.getInstance();
		StringBuffer html = new StringBuffer();
		if (cell) {
			html.append("<td");
			if (valign != null) {
				html.append(" valign=\"").append(utils.filter(valign)).append('"');
			}
			html.append('>');
		}
		html.append("<input type=\"").append(getInputType()).append('"');
		String name = getInputName();
		if (name != null) {
			html.append(" name=\"").append(utils.filter(name)).append('"');
		}
		String label = value != null ? value : getDefaultValue();
		html.append(" value=\"").append(utils.filter(label)).append('"');
		String script = getOnclickScript();
		if (script != null) {
			html.append(" onclick=\"").append(utils.filter(script)).append('"');
		}
		if (disabled) {
			html.append(" disabled=\"disabled\"");
		}
		html.append(" />");
		if (cell) {
			html.append("</td>");
		}
		return html.toString();
	}

	/** Type of the rendered input. */
	protected String getInputType() {
		return "button";
	}

	/** Name of the rendered input, null for none. */
	protected String getInputName() {
		return null;
	}

	/** Label shown when no value is set. */
	protected String getDefaultValue() {
		return "";
	}

	/** Script of the rendered onclick attribute, null for none. */
	protected String getOnclickScript() {
		return onclick;
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}
}
