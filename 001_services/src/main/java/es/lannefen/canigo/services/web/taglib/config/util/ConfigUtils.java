package es.lannefen.canigo.services.web.taglib.config.util;

import es.lannefen.canigo.services.web.taglib.config.Argument;
import es.lannefen.canigo.services.web.taglib.config.DynamicItem;
import es.lannefen.canigo.services.web.taglib.config.Target;
import es.lannefen.canigo.services.web.taglib.config.Test;

import java.util.Iterator;

import javax.servlet.jsp.PageContext;

/**
 * Utility class for common configuration objects
 *
 */
public class ConfigUtils {

	/**
	 * Process a dynamic item, by replacing parameter and test values with their equivalent page scope
	 * attributes.
	 *
	 * @param item Dynamic item
	 * @param pageContext Page context
	 */
	public static void processDynamicItem(DynamicItem item, PageContext pageContext) {
		// Target arguments are resolved before the tests. processTarget skips a null target.
		processTarget(item.getTarget(), pageContext);
		Iterator it = item.getTests().iterator();
		while (it.hasNext()) {
			Test test = (Test) it.next();
			// Tests without an attribute name keep their configured value. findAttribute searches
			// page, request, session and then application scope, and a name that is not found sets
			// the value to null.
			if (test.getAttrValue() != null) {
				test.setValue(pageContext.findAttribute(test.getAttrValue()));
			}
		}
	}

	/**
	 * Processes a target, by replacing parameter values with their equivalent
	 * page scope attributes.
	 *
	 * @param target Target
	 * @param pageContext Page context
	 */
	public static void processTarget(Target target, PageContext pageContext) {
		if (target == null) {
			return;
		}
		Iterator it = target.getArguments().iterator();
		while (it.hasNext()) {
			Argument arg = (Argument) it.next();
			if (arg.getAttribute() != null) {
				// When the attribute is found, it must be a String; any other type throws
				// ClassCastException on this cast.
				arg.setValue((String) pageContext.findAttribute(arg.getAttribute()));
			}
		}
	}
}
