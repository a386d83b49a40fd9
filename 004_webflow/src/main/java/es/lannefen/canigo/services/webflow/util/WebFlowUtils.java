package es.lannefen.canigo.services.webflow.util;

import org.springframework.webflow.execution.ScopeType;

/**
 * Web Flow utility class.
 */
public class WebFlowUtils {

	/**
	 * Returns the ScopeType for the given scope.
	 * 
	 * @param scope
	 *            the scope as string
	 * @return the ScopeType
	 */
	public static ScopeType getScope(String scope) {
		// Matching ignores case, so "Flow" and "FLOW" both work. A null scope throws
		// NullPointerException; any other name throws IllegalArgumentException.
		if (scope.equalsIgnoreCase("request")) {
			return ScopeType.REQUEST;
		} else if (scope.equalsIgnoreCase("flash")) {
			return ScopeType.FLASH;
		} else if (scope.equalsIgnoreCase("flow")) {
			return ScopeType.FLOW;
		} else if (scope.equalsIgnoreCase("conversation")) {
			return ScopeType.CONVERSATION;
		}
		throw new IllegalArgumentException(
				"Scope must be 'request', 'flash', 'flow', or 'conversation'.");
	}
}
