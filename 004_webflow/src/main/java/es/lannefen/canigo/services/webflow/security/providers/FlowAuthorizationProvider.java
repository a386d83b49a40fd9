package es.lannefen.canigo.services.webflow.security.providers;

import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.RequestContext;

/**
 * Decides whether the current user may enter a flow state and whether he may edit what a view
 * state shows. Asked by FlowSecurityListener on every state entry; what happens on a refusal is up
 * to the {@link FlowStateAccessController}.
 */
public interface FlowAuthorizationProvider {

  /**
   * @param context the request context of the flow execution
   * @param state the state about to be entered
   * @return true if the current user may enter the state
   */
  boolean hasAccess(RequestContext context, StateDefinition state);

  /**
   * @param context the request context of the flow execution
   * @param state the view state about to be entered
   * @return true if the current user may edit the data the state shows
   */
  boolean canEdit(RequestContext context, StateDefinition state);
}
