/*
 * Checks that the registry factory bean gives every view or end state lacking a view the
 * configured default view selector. It does so both as flows-b/webflow-context.xml wires the bean
 * and when the bean is built by hand. The hand-built bean needs its setters called before
 * afterPropertiesSet, which builds the registry that getObject returns. getRootConversionService
 * is also checked to refuse a composite conversion service that has no delegates.
 */
package es.lannefen.canigo.services.webflow.engine.builder.xml;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.webflow.engine.support.UrlRedirectSelector;
import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;
import org.junit.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.binding.convert.ConversionService;
import org.springframework.binding.convert.support.*;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.*;
import org.springframework.webflow.definition.registry.FlowDefinitionRegistry;
import org.springframework.webflow.engine.*;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.engine.support.ApplicationViewSelector;
import org.springframework.webflow.execution.FlowExecution;
import org.springframework.webflow.execution.support.ExternalRedirect;
import org.springframework.webflow.test.*;

/** W4: a flow registry whose view states (and end states) without a view get a default view selector. */
public class DefaultViewSelectorXmlFlowRegistryFactoryBeanTest {

  @Test
  public void registryGivesViewlessStatesTheDefaultSelector() throws Exception {
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("flows-b/webflow-context.xml");
    // The registry holds built Flow objects, so the test can inspect the states directly.
    Flow flow = (Flow) ((FlowDefinitionRegistry) ctx.getBean("flowRegistry")).getFlowDefinition("fb-main");
    Object home = ctx.getBean("homeRedirect");
    // assertSame: both viewless states share the one homeRedirect bean rather than copies of it.
    assertSame(home, ((ViewState) flow.getState("home")).getViewSelector());
    assertSame(home, ((EndState) flow.getState("end")).getViewSelector());
    // The admin state keeps the NullViewSelector singleton and edit keeps its application view
    // selector, so the default is not applied to them.
    assertSame(NullViewSelector.INSTANCE, ((ViewState) flow.getState("admin")).getViewSelector());
    assertTrue(((ViewState) flow.getState("edit")).getViewSelector() instanceof ApplicationViewSelector);

    // No listeners; starting with null input runs the start state and pauses there.
    FlowExecution execution = new FlowExecutionImplFactory().createFlowExecution(flow);
    execution.start(null, new MockExternalContext());
    // Signalling "home" reaches the state that carries the default selector, so the returned
    // selection equals the redirect to /home.do.
    assertEquals(new ExternalRedirect("/home.do"), execution.signalEvent("home", new MockExternalContext()));
    ctx.close();
  }

  /** With a user conversion service the converter goes to the composite's last (Web Flow) delegate; an empty composite is refused. */
  @Test
  public void compositeConversionService() throws Exception {
    UrlRedirectSelector selector = new UrlRedirectSelector("/start.do");
    DefaultViewSelectorXmlFlowRegistryFactoryBean bean = new DefaultViewSelectorXmlFlowRegistryFactoryBean();
    bean.setBeanFactory(new StaticListableBeanFactory());
    bean.setConversionService(new DefaultConversionService());
    bean.setDefaultViewSelector(selector);
    bean.setFlowLocations(new Resource[] { new ClassPathResource("flows-b/fb-sub.xml") });
    // Builds the registry from the properties set above; getObject below relies on this having
    // run.
    bean.afterPropertiesSet();
    Flow flow = (Flow) ((FlowDefinitionRegistry) bean.getObject()).getFlowDefinition("fb-sub");
    // fb-sub's end state declares no view, so it receives the hand-set selector.
    assertSame(selector, ((EndState) flow.getState("subEnd")).getViewSelector());

    try {
      // A locator whose conversion service is a composite of zero delegates, so there is no last
      // delegate to take the converter.
      bean.getRootConversionService(new MockFlowServiceLocator() {
        public ConversionService getConversionService() {
          return new CompositeConversionService(new ConversionService[0]);
        }
      });
      fail();
    } catch (WebFlowServiceException e) {
      // The refusal carries its code in the exception details.
      assertEquals("es.lannefen.canigo.services.webflow.exception.invalidConversionService", e.getExceptionDetails().getErrorCode());
    }
  }
}
