package es.lannefen.canigo.services.webflow.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for displayMode attribute.
 */
public class DisplayModeUtils {
	public static final String DISPLAY_MODE_ATTRIBUTE_NAME = "displayMode";

	/**
	 * Fetches the displayMode information from the request. Looks both as a
	 * parameter and as an attribute with the default name.
	 * 
	 * @param request
	 *            the request wrapper
	 * @return the displayMode attribute.
	 */
	public static String getDisplayMode(HttpServletRequest request) {
		return getDisplayMode(request, DISPLAY_MODE_ATTRIBUTE_NAME);
	}

	/**
	 * Fetches the displayMode information from the request. Looks both as a
	 * parameter and as an attribute with the given name. Returns "view" when
	 * edit access has been denied.
	 * 
	 * @param request
	 *            the request wrapper
	 * @param displayModeParameterName
	 *            the name of the parameter that stores the displayMode
	 * @return the displayMode attribute.
	 */
	public static String getDisplayMode(HttpServletRequest request,
			String displayModeParameterName) {
		String displayMode = null;
		// An edit-denied flag forces "view" whatever the request carries. The attribute must hold
		// a Boolean; an absent flag means not denied.
		Boolean editDenied = (Boolean) request
				.getAttribute("__deniedEditAccess__");
		if (editDenied != null && editDenied) {
			displayMode = "view";
		} else {
			// DisplayMode puede ser definido como atributo en el popŭp o como
			// parámetro
			// si es referenciado desde las webflows.
			displayMode = request
					.getAttribute(displayModeParameterName) == null ? request
					.getParameter(displayModeParameterName)
					: (String) request
							.getAttribute(displayModeParameterName);
		}
		// Otherwise a request attribute takes precedence over a parameter of the same name. Null
		// is returned when neither is present.
		return displayMode;
	}
}
