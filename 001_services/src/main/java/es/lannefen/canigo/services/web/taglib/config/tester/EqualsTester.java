/*
 * Reports whether two values are equal, treating two nulls as equal and exactly one null as
 * unequal.
 */
package es.lannefen.canigo.services.web.taglib.config.tester;

import java.io.Serializable;

/**
 * Tester to check for equality
 *
 */
public class EqualsTester implements Tester, Serializable {

	private static final long serialVersionUID = 1L;

	public boolean execute(Object anObj, Object aValue) {
		if (anObj == null && aValue == null) {
			return true;
		} else if (anObj == null || aValue == null) {
			return false;
		} else {
			// Both are non-null here, so the first argument's equals method decides the result.
			return anObj.equals(aValue);
		}
	}
}
