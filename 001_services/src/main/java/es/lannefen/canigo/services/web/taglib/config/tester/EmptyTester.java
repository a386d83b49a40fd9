package es.lannefen.canigo.services.web.taglib.config.tester;

import java.io.Serializable;
import java.util.Collection;

/**
 * Tester to check for empty attributes. By empty, we mean that they're either <code>null</code>,
 * Strings with an empty (zero length) value, <code>Booleans</code> with <code>false</code> value
 * or Collections with no elements in them. Note that this tester ignores the value passed as a
 * parameter.
 *
 */
public class EmptyTester implements Tester, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only String, Boolean and Collection are inspected. Any other non-null type, such as a number
	 * or an array, never counts as empty.
	 */
	public boolean execute(Object obj, Object aValue) {
		if (obj == null) {
			return true;
		} else if (obj instanceof String) {
			return ((String) obj).equals("");
		} else if (obj instanceof Boolean) {
			return !((Boolean) obj).booleanValue();
		} else if (obj instanceof Collection) {
			return ((Collection) obj).isEmpty();
		}
		return false;
	}

}
