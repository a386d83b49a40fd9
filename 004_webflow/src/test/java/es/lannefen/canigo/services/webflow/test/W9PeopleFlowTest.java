package es.lannefen.canigo.services.webflow.test;

import es.lannefen.canigo.services.webflow.FlowsAFixtures.Person;

import java.util.Collections;
import java.util.List;

import org.springframework.webflow.core.collection.LocalParameterMap;
import org.springframework.webflow.definition.registry.FlowDefinitionResource;
import org.springframework.webflow.execution.support.ApplicationView;

/**
 * A flow test built on AbstractFlowTestConfiguration: the people search flow (flows-a/people-flow.xml) over the beans of
 * flows-a/applicationContext.xml, with its subflow registered as a used flow definition.
 */
public class W9PeopleFlowTest extends AbstractFlowTestConfiguration {

  protected String getApplicationContextLocation() {
    return "flows-a/applicationContext.xml";
  }

  protected FlowDefinitionResource registerTestFlowDefinition() {
    return registerFlowDefinitionResource("flows-a/people-flow.xml");
  }

  protected void registerUsedFlowDefinitions(List flowDefinitionLocations) {
    flowDefinitionLocations.add("classpath:flows-a/person-flow.xml");
  }

  public void testSearchBindAndSubflow() {
    ApplicationView view = applicationView(startFlow());
    assertViewNameEquals("people/list", view);
    assertModelAttributeValueListSize(3, "people", view);

    // The request parameters (Strings) reach the form action's binder and the list helper's filters.
    view = applicationView(signalEvent("search", new LocalParameterMap(Collections.singletonMap("name", "A"))));
    assertModelAttributeValueListSize(2, "people", view);
    assertEquals("A", ((Person) getRequiredFlowAttribute("person", Person.class)).getName());

    // The subflow is found in the registry built from registerUsedFlowDefinitions.
    assertViewNameEquals("people/list", applicationView(signalEvent("detail")));
    assertCurrentStateEquals("list");
    try {
      registerFlowDefinitionResource("flows-a/nowhere.xml");
      fail();
    } catch (IllegalArgumentException expected) {
      assertEquals("Resource [flows-a/nowhere.xml] does not exist.", expected.getMessage());
    }
  }
}
