package es.lannefen.canigo.services.webflow.security.providers;

import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.execution.EnterStateVetoException;
import org.springframework.webflow.execution.RequestContext;

/**
 * What FlowSecurityListener does when the {@link FlowAuthorizationProvider} refuses a state.
 */
public interface FlowStateAccessController {

  /**
   * Called when the current user may not enter the state. To keep him out, throw; returning
   * normally lets the state be entered.
   * 
   * @param context the request context of the flow execution
   * @param state the state about to be entered
   * @throws EnterStateVetoException to veto entering the state
   */
  void denyAccess(RequestContext context, StateDefinition state) throws EnterStateVetoException;

  /**
   * Called when the current user may enter the view state but not edit what it shows.
   * 
   * @param context the request context of the flow execution
   * @param state the view state about to be entered
   */
  void denyEdit(RequestContext context, StateDefinition state);
}
