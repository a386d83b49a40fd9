/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 */
package fr.improve.struts.taglib.layout.util;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.TagUtils;

import fr.improve.struts.taglib.layout.skin.Skin;

/**
 * Skin and label lookups for the layout tags.
 */
public class LayoutUtils {

	/** Session attribute holding the user's Skin. */
	public static final String SKIN_KEY = "fr.improve.struts.taglib.layout.skin.Skin";

	private static final Skin DEFAULT_SKIN = new Skin("default");

	/**
	 * The Skin kept in the session under SKIN_KEY; the default skin when there is no session or
	 * none is kept.
	 */
	public static Skin getSkin(HttpSession session) {
		Object skin = session == null ? null : session.getAttribute(SKIN_KEY);
		return skin instanceof Skin ? (Skin) skin : DEFAULT_SKIN;
	}

	/**
	 * The message for key in the user's locale from the Struts message resources stored under
	 * bundle (null: the default resources, Globals.MESSAGES_KEY), with args filled in; null when
	 * key is null or the resources hold no such message. filter: escape the label for HTML. Fails
	 * when no message resources are stored under bundle.
	 */
	public static String getLabel(PageContext pageContext, String bundle, String key, Object[] args,
			boolean filter) throws JspException {
		if (key == null) {
			return null;
		}
		TagUtils utils = TagUtils.getInstance();
		String label = utils.message(pageContext, bundle, null, key, args);
		return filter && label != null ? utils.filter(label) : label;
	}
}
