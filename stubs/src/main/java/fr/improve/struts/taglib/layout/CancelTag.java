/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 */
package fr.improve.struts.taglib.layout;

import org.apache.struts.taglib.html.Constants;

/**
 * Tag that renders a Struts cancel button: a submit input named
 * <code>org.apache.struts.taglib.html.CANCEL</code> (Struts then skips validation and
 * reports the request as cancelled), labelled "Cancel" when no value is set. Its onclick first sets
 * <code>bCancel=true</code>, which the Struts validator script reads to skip client-side checks.
 * Display, disabled and cell behave as in ButtonTag.
 */
public class CancelTag extends ButtonTag {

	private static final long serialVersionUID = 1L;

	protected String getInputType() {
		return "submit";
	}

	protected String getInputName() {
		return Constants.CANCEL_PROPERTY;
	}

	protected String getDefaultValue() {
		return "Cancel";
	}

	protected String getOnclickScript() {
		String onclick = getOnclick();
		return onclick == null ? "bCancel=true;" : "bCancel=true;" + onclick;
	}
}
