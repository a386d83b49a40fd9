package net.gencat.ctti.canigo.services.web.struts;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.SystemException;
import net.gencat.ctti.canigo.services.exceptions.WrappedCheckedException;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Turns exceptions into Struts messages, as a global message: the message key is the exception
 * details' error code and its values are the details' arguments.
 */
public abstract class ActionMessagesHelper {

  /**
   * Key of the message built for an exception without details; its values are the exception's
   * class name and its message.
   */
  public static final String EXCEPTION_KEY = "net.gencat.ctti.canigo.services.exceptions.unexpectedException";

  public static ActionMessages buildWrappedCheckedExceptionMessages(WrappedCheckedException exception) {
    return buildSystemExceptionMessages(exception);
  }

  /**
   * @return the message of the exception's details, or that of {@link #buildExceptionMessages}
   *         when it has none
   */
  public static ActionMessages buildSystemExceptionMessages(SystemException exception) {
    ExceptionDetails details = exception.getExceptionDetails();
    if (details == null || details.getErrorCode() == null) {
      return buildExceptionMessages(exception);
    }
    return buildMessages(new ActionMessage(details.getErrorCode(), details.getArguments()));
  }

  /**
   * @return the message {@link #EXCEPTION_KEY} with the exception's class name and message
   */
  public static ActionMessages buildExceptionMessages(Exception exception) {
    return buildMessages(new ActionMessage(EXCEPTION_KEY, new Object[] { exception.getClass().getName(), exception.getMessage() }));
  }

  private static ActionMessages buildMessages(ActionMessage message) {
    ActionMessages messages = new ActionMessages();
    messages.add(ActionMessages.GLOBAL_MESSAGE, message);
    return messages;
  }
}
