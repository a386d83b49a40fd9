package es.lannefen.canigo.services.webflow.util;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.SystemException;
import net.gencat.ctti.canigo.services.exceptions.WrappedCheckedException;
import net.gencat.ctti.canigo.services.web.struts.ActionMessagesHelper;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;

/**
 * Struts Utility class.
 */
public class StrutsUtils {
	public static final String STRUTS_ACTION_INFO_KEY = "org.apache.struts.action.INFO";

	/**
	 * Branches are tested in order, so the specific exception types must stay ahead of the generic
	 * Exception check. A Throwable that is not an Exception puts nothing into flash scope.
	 */
	public static void populateException(RequestContext context,
			Throwable throwable) {
		ActionMessages messages = null;
		if (throwable instanceof BusinessException) {
			BusinessException bEx = (BusinessException) throwable;
			// A BusinessException is wrapped together with its own details so it reuses the
			// wrapped-checked-exception message builder.
			WrappedCheckedException wrappedEx = new WrappedCheckedException(
					throwable, bEx.getExceptionDetails());
			messages = ActionMessagesHelper
					.buildWrappedCheckedExceptionMessages(wrappedEx);
			context.getFlashScope().put("org.apache.struts.action.ERROR",
					messages);
		} else if (throwable instanceof WrappedCheckedException) {
			messages = ActionMessagesHelper
					.buildWrappedCheckedExceptionMessages((WrappedCheckedException) throwable);
			context.getFlashScope().put("org.apache.struts.action.ERROR",
					messages);
		} else if (throwable instanceof SystemException) {
			messages = ActionMessagesHelper
					.buildSystemExceptionMessages((SystemException) throwable);
			context.getFlashScope().put("org.apache.struts.action.ERROR",
					messages);
		} else if (throwable instanceof Exception) {
			messages = ActionMessagesHelper
					.buildExceptionMessages((Exception) throwable);
			context.getFlashScope().put("org.apache.struts.action.ERROR",
					messages);
		}
	}

	/**
	 * Puts a new org.apache.struts.action.INFO message in the flash scope.
	 * 
	 * @param key
	 *            the ActionMessage key
	 * @param values
	 *            the ActionMessage values, if any
	 * @param context
	 *            the RequestContext
	 */
	public static void buildMessage(String key, Object[] values,
			RequestContext context) {
		buildMessage(key, values, context, ScopeType.FLASH);
	}

	/**
	 * Puts a new org.apache.struts.action.INFO message in a custom scope.
	 * 
	 * @param key
	 *            the ActionMessage key
	 * @param values
	 *            the ActionMessage values, if any
	 * @param context
	 *            the RequestContext
	 * @param scope
	 *            the scope where the message will be placed
	 */
	public static void buildMessage(String key, Object[] values,
			RequestContext context, ScopeType scope) {
		ActionMessages messages = new ActionMessages();
		ActionMessage message = new ActionMessage(key, values);
		messages.add(STRUTS_ACTION_INFO_KEY, message);
		// Info messages are stored under the ERROR attribute key, so this replaces any error
		// messages already in that scope. The INFO key only names the property inside
		// ActionMessages.
		scope.getScope(context).put("org.apache.struts.action.ERROR", messages);
	}

	/**
	 * Deletes any org.apache.struts.action.ERROR message set in the
	 * conversation scope.
	 * 
	 * @param context
	 *            the RequestContext
	 */
	public static void deleteMessages(RequestContext context) {
		// Defaults to conversation scope, whereas buildMessage defaults to flash scope.
		deleteMessages(context, ScopeType.CONVERSATION);
	}

	/**
	 * Deletes any org.apache.struts.action.ERROR message set in the given
	 * scope.
	 * 
	 * @param context
	 *            the RequestContext
	 * @param scope
	 *            the scope where the messages will be deleted
	 */
	public static void deleteMessages(RequestContext context, ScopeType scope) {
		scope.getScope(context).remove("org.apache.struts.action.ERROR");
	}

	/**
	 * Populates the org.apache.struts.action.ERROR messages from the flash
	 * scope to the given scope (the messages are removed from the flash scope),
	 * if present.
	 * 
	 * @param context
	 *            the RequestContext
	 * @param outScope
	 *            the scope where the messages will be delivered
	 */
	public static void populateMessages(RequestContext context, ScopeType outScope) {
		// Whatever is stored under this key must be an ActionMessages, or the cast fails.
		ActionMessages messages = (ActionMessages) context.getFlashScope().get(
				"org.apache.struts.action.ERROR");
		if (messages != null) {
			// Deleting before putting means that when outScope is FLASH the messages stay in flash
			// scope rather than being lost.
			deleteMessages(context, ScopeType.FLASH);
			outScope.getScope(context).put("org.apache.struts.action.ERROR",
					messages);
		}
	}

	/**
	 * Populates the org.apache.struts.action.ERROR messages from the given scope
	 * to the given outScope (the messages are removed from the input scope),
	 * if present.
	 * 
	 * @param context
	 *            the RequestContext
	 * @param inScope
	 *            the scope the messages are read from
	 * @param outScope
	 *            the scope where the messages will be delivered
	 */
	public static void populateMessages(RequestContext context, ScopeType inScope,
			ScopeType outScope) {
		ActionMessages messages = (ActionMessages) inScope.getScope(context).get(
				"org.apache.struts.action.ERROR");
		if (messages != null) {
			// Deletion happens before the put, so equal inScope and outScope leave the messages in
			// place.
			deleteMessages(context, inScope);
			outScope.getScope(context).put("org.apache.struts.action.ERROR",
					messages);
		}
	}

}
