package es.lannefen.canigo.services.webflow.listener;

import es.lannefen.canigo.services.webflow.security.providers.FlowAuthorizationProvider;
import es.lannefen.canigo.services.webflow.security.providers.FlowStateAccessController;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.webflow.definition.StateDefinition;
import org.springframework.webflow.engine.ViewState;
import org.springframework.webflow.execution.EnterStateVetoException;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.RequestContext;

/**
 * Flow security listener, used to check if a user can access or perform some actions.
 */
public class FlowSecurityListener extends FlowExecutionListenerAdapter implements InitializingBean {

  /** The flow authorization provider. */
  private FlowAuthorizationProvider flowAuthorizationProvider;

  /** The flow state access controller. */
  private FlowStateAccessController flowStateAccessController;

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#stateEntering(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.definition.StateDefinition)
   */
  public void stateEntering(RequestContext context, StateDefinition state) throws EnterStateVetoException {
    // This method never vetoes by itself; any refusal has to come from the access controller. If
    // denyAccess returns normally, the edit check below still runs.
    if (!flowAuthorizationProvider.hasAccess(context, state)) {
      flowStateAccessController.denyAccess(context, state);
    }
    // Edit permission is checked only for view states. Other state types are entered with the
    // access check alone.
    if ((state instanceof ViewState) && !flowAuthorizationProvider.canEdit(context, state)) {
      flowStateAccessController.denyEdit(context, state);
    }
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {
    // Both collaborators are used without null checks on every state entry, so they are required
    // at startup.
    Assert.notNull(flowAuthorizationProvider, "FlowAuthorizationProvider must not be null.");
    Assert.notNull(flowStateAccessController, "FlowStateAccessController must not be null.");
  }

  /**
   * Retorna el flowAuthorizationProvider.
   * @return the flowAuthorizationProvider
   */
  public FlowAuthorizationProvider getFlowAuthorizationProvider() {
    return flowAuthorizationProvider;
  }

  /**
   * Muta o coloca la propiedad flowAuthorizationProvider.
   * @param flowAuthorizationProvider 
   *          the flowAuthorizationProvider to set
   */
  public void setFlowAuthorizationProvider(FlowAuthorizationProvider flowAuthorizationProvider) {
    this.flowAuthorizationProvider = flowAuthorizationProvider;
  }

  /**
   * Retorna el flowStateAccessController.
   * @return the flowStateAccessController
   */
  public FlowStateAccessController getFlowStateAccessController() {
    return flowStateAccessController;
  }

  /**
   * Muta o coloca la propiedad flowStateAccessController.
   * @param flowStateAccessController 
   *          the flowStateAccessController to set
   */
  public void setFlowStateAccessController(FlowStateAccessController flowStateAccessController) {
    this.flowStateAccessController = flowStateAccessController;
  }
}
