/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 *
 * computeVisibilityMode(pageContext, spec) tells a form control how to show itself in the current
 * form display mode:
 *  - the current display mode is the "displayMode" attribute (pageContext.findAttribute), else the
 *    "displayMode" request parameter: "create" is mode 0, "edit" or "modify" mode 1, "inspect" or
 *    "view" mode 2 (case ignored); absent or any other value counts as edit (1);
 *  - spec lists one letter per display mode, comma separated, in that order: "E,E,N" is shown when
 *    creating or editing, hidden when inspecting. A spec with fewer letters uses its last one for the
 *    later modes, so "D" applies to every mode;
 *  - letters (case ignored): N hidden (0), E shown (2), I or D shown but disabled (7), C rendered in
 *    its own table cell (8). Any other letter, or a null/empty spec, gives -1: the caller leaves the
 *    control as it is.
 */
package fr.improve.struts.taglib.layout.util;

import javax.servlet.jsp.PageContext;

/**
 * Visibility of a form control from its mode spec and the current form display mode.
 */
public class FormUtils {

	public static final String DISPLAY_MODE_KEY = "displayMode";

	public static final int MODE_CREATE = 0;
	public static final int MODE_EDIT = 1;
	public static final int MODE_INSPECT = 2;

	public static final int HIDDEN = 0;
	public static final int SHOWN = 2;
	public static final int DISABLED = 7;
	public static final int CELL = 8;

	public static int computeVisibilityMode(PageContext pageContext, String spec) {
		if (spec == null) {
			return -1;
		}
		String[] letters = spec.split(",");
		if (letters.length == 0) {
			return -1;
		}
		int index = Math.min(getDisplayMode(pageContext), letters.length - 1);
		String letter = letters[index].trim().toUpperCase();
		if (letter.equals("N")) {
			return HIDDEN;
		} else if (letter.equals("E")) {
			return SHOWN;
		} else if (letter.equals("I") || letter.equals("D")) {
			return DISABLED;
		} else if (letter.equals("C")) {
			return CELL;
		}
		return -1;
	}

	/**
	 * The current form display mode: MODE_CREATE, MODE_EDIT or MODE_INSPECT.
	 */
	public static int getDisplayMode(PageContext pageContext) {
		Object mode = pageContext.findAttribute(DISPLAY_MODE_KEY);
		if (mode == null) {
			mode = pageContext.getRequest().getParameter(DISPLAY_MODE_KEY);
		}
		if (mode == null) {
			return MODE_EDIT;
		}
		String name = mode.toString();
		if (name.equalsIgnoreCase("create")) {
			return MODE_CREATE;
		} else if (name.equalsIgnoreCase("inspect") || name.equalsIgnoreCase("view")) {
			return MODE_INSPECT;
		}
		return MODE_EDIT;
	}
}
