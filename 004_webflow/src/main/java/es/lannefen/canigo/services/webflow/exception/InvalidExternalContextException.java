package es.lannefen.canigo.services.webflow.exception;

import org.springframework.webflow.execution.FlowExecutionException;

/**
 * A flow state needs an external context of another kind than the one the flow runs in (for
 * instance a view that writes the servlet response itself, reached outside a servlet request).
 * Carries the flow and state where that happened.
 */
public class InvalidExternalContextException extends FlowExecutionException {

  private static final long serialVersionUID = 1L;

  /**
   * @param flowId the id of the active flow
   * @param stateId the id of the current state
   * @param message what was needed
   */
  public InvalidExternalContextException(String flowId, String stateId, String message) {
    super(flowId, stateId, message);
  }
}
