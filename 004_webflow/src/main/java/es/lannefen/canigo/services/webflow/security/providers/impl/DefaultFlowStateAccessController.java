package es.lannefen.canigo.services.webflow.security.providers.impl;

import es.lannefen.canigo.services.webflow.security.providers.FlowStateAccessController;

import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.EnterStateVetoException;
import org.springframework.webflow.execution.RequestContext;

/**
 * Keeps a refused user out of the state by vetoing its entry (the flow's exception handlers, or
 * the caller, get the <code>EnterStateVetoException</code>), and shows a view state he may not
 * edit in "view" mode: it sets <code>__deniedEditAccess__</code> in the request map, for actions of
 * the same request, and in flash scope, which survives a redirect on pause and reaches the view's
 * model as a request attribute, which DisplayModeUtils (and so the webflowMode tag) reads.
 */
public class DefaultFlowStateAccessController implements FlowStateAccessController {

  /** Request attribute that forces the "view" display mode when set to Boolean.TRUE. */
  public static final String DENIED_EDIT_ACCESS_ATTRIBUTE = "__deniedEditAccess__";

  /**
   * {@inheritDoc}
   * @see es.lannefen.canigo.services.webflow.security.providers.FlowStateAccessController#denyAccess(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition)
   */
  public void denyAccess(RequestContext context, StateDefinition state) throws EnterStateVetoException {
    // No current state yet when the refused state is the flow's start state.
    StateDefinition currentState = context.getCurrentState();
    throw new EnterStateVetoException(context.getActiveFlow().getId(), currentState != null ? currentState.getId() : null,
        state.getId(), "Access to state '" + state.getId() + "' denied to the current user.");
  }

  /**
   * {@inheritDoc}
   * @see es.lannefen.canigo.services.webflow.security.providers.FlowStateAccessController#denyEdit(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition)
   */
  public void denyEdit(RequestContext context, StateDefinition state) {
    context.getExternalContext().getRequestMap().put(DENIED_EDIT_ACCESS_ATTRIBUTE, Boolean.TRUE);
    context.getFlashScope().put(DENIED_EDIT_ACCESS_ATTRIBUTE, Boolean.TRUE);
  }
}
