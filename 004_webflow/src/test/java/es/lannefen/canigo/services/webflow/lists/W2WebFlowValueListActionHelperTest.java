/*
 * Exercises the value-list helper and the form action over the in-memory people list of a Spring
 * context. Searches filter rows by request parameters and put the resulting ValueList in the
 * model. Saved criteria live in conversation scope under the table id "peopleTable", and later
 * searches use them only when asked. Each test builds a context with the fixtures' request(...),
 * then reuses it through nextRequest(...), so conversation and flow scope carry over between calls
 * while request parameters are replaced.
 */
package es.lannefen.canigo.services.webflow.lists;

import static es.lannefen.canigo.services.webflow.FlowsAFixtures.nextRequest;
import static es.lannefen.canigo.services.webflow.FlowsAFixtures.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.lannefen.canigo.services.webflow.FlowsAFixtures.Person;
import es.lannefen.canigo.services.webflow.action.WebFlowFormAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.mlw.vlh.ValueList;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.webflow.test.MockRequestContext;

/** WebFlowValueListActionHelper over the in-memory "people" list (Ann, Albert, Bob), as flows-a/applicationContext.xml wires it. */
public class W2WebFlowValueListActionHelperTest {

  /**
   * JUnit builds a new test instance for each test method, so each test gets its own context and
   * beans; setters called on the helper in one test do not leak into the other.
   */
  private final ApplicationContext beans = new ClassPathXmlApplicationContext("flows-a/applicationContext.xml");

  /**
   * The second test changes this bean's maxExportRows, tableId and listName as it goes, so the
   * order of its steps matters: each later step sees the earlier settings.
   */
  private final WebFlowValueListActionHelper helper = (WebFlowValueListActionHelper) beans.getBean("listHelper");

  /** Names of the rows of the list the search put in the flow's model (flash scope). */
  private static String names(MockRequestContext context) {
    // Reads the ValueList the last search stored under model key "people" and returns its names in
    // row order, e.g. "[Ann, Albert]"; if no list is there, getList() is called on null and
    // throws.
    List names = new ArrayList();
    for (Iterator it = ((ValueList) context.getModel().get("people")).getList().iterator(); it.hasNext();) {
      names.add(((Person) it.next()).getName());
    }
    return names.toString();
  }

  @Test
  public void searchSaveAndDeleteCriteriaThroughTheFormAction() throws Exception {
    WebFlowFormAction action = (WebFlowFormAction) beans.getBean("formAction");
    // Parameters come as name/value pairs; pagingPage "1" asks for the first page.
    MockRequestContext context = request(null, "name", "A", "pagingPage", "1");
    // setupForm runs first so the flow has its form object before search binds into it.
    action.setupForm(context);
    assertEquals("success", action.search(context).getId());
    assertEquals("[Ann, Albert]", names(context));
    // The saved map holds the search filters under the table id; the paging parameter is left out,
    // as the next assertion checks.
    action.saveCriteria(context);
    Map saved = (Map) context.getConversationScope().get("peopleTable");
    assertEquals("A", saved.get("name"));
    assertFalse(saved.containsKey("pagingPage"));

    // A later request of the conversation: the saved filters count only when asked for, and then fill the form.
    nextRequest(context, null);
    // Without useSavedFilters the saved "A" is ignored: all three rows come back and the form's
    // name stays null.
    action.search(context);
    assertEquals("[Ann, Albert, Bob]", names(context));
    assertNull(((Person) context.getFlowScope().get("person")).getName());
    // Once the flag is set, search both filters with the saved map and copies its values into the
    // form object.
    context.setAttribute("useSavedFilters", Boolean.TRUE);
    action.search(context);
    assertEquals("[Ann, Albert]", names(context));
    assertEquals("A", ((Person) context.getFlowScope().get("person")).getName());

    action.deleteCriteria(context);
    assertNull(context.getConversationScope().get("peopleTable"));
    action.search(context);
    assertEquals("[Ann, Albert, Bob]", names(context));
  }

  @Test
  public void filterPrecedencePagingExportResultsAndRequiredSettings() {
    // Four sources feed the filters: saved map, plain request parameters, parameters suffixed with
    // "_people", and the map under VALUE_LIST_FILTERS_MAP. Traced by the assertion: a only saved
    // gives "saved"; b saved and request gives "request"; c request and c_people gives "id"; d
    // c_people-style and map gives "user". pagingNumberPer "1" gives one row per page.
    MockRequestContext context = request(null, "b", "request", "c", "request", "c_people", "id", "d_people", "id",
        "pagingNumberPer", "1");
    Map saved = new HashMap();
    saved.put("a", "saved");
    saved.put("b", "saved");
    saved.put("c", "saved");
    saved.put("d", "saved");
    context.getConversationScope().put("peopleTable", saved);
    context.getRequestScope().put(WebFlowValueListActionHelper.VALUE_LIST_FILTERS_MAP, Collections.singletonMap("d", "user"));
    helper.search(context, true);
    // The merged filters are published in request scope under the prefix plus table id.
    Map filters = (Map) context.getRequestScope().get(WebFlowValueListActionHelper.SEARCH_FILTERS_PREFIX + "peopleTable");
    assertEquals("saved request id user", filters.get("a") + " " + filters.get("b") + " " + filters.get("c") + " " + filters.get("d"));
    assertEquals("[Ann]", names(context));
    // The count is the total match count (3), not the rows on the page (1); with more than one
    // match there is no stand-alone result.
    assertEquals(3, helper.getResultsCount().intValue());
    assertNull(helper.getStandAloneResult());

    // Exports get every row on one page, up to maxExportRows (0: no limit).
    nextRequest(context, null, "pagingNumberPer", "1", "reqCode", "searchExport");
    helper.search(context, false);
    assertEquals("[Ann, Albert, Bob]", names(context));
    helper.setMaxExportRows(2);
    helper.search(context, false);
    assertEquals("[Ann, Albert]", names(context));

    // A single match ("B" gives Bob) is also exposed as the stand-alone result.
    nextRequest(context, null, "name", "B");
    helper.search(context, false);
    assertEquals("Bob", ((Person) helper.getStandAloneResult()).getName());
    // No match puts the error message key "people.none" in flash scope under the Struts error key.
    nextRequest(context, null, "name", "Z");
    helper.search(context, false);
    ActionMessages messages = (ActionMessages) context.getFlashScope().get("org.apache.struts.action.ERROR");
    assertEquals("people.none", ((ActionMessage) messages.get().next()).getKey());

    // Saving with no search in the request takes the request's filters.
    nextRequest(context, null, "name", "Al", "pagingPage", "2");
    helper.saveCurrentFilters(context);
    assertEquals("{name=Al}", context.getConversationScope().get("peopleTable").toString());

    // With no table id, saving fails and the exception details carry the flow id ("mockFlow") as
    // first argument.
    helper.setTableId(null);
    try {
      helper.saveCurrentFilters(context);
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("openFrame.services.web.lists.noTableId", e.getExceptionDetails().getErrorCode());
      assertEquals("mockFlow", e.getExceptionDetails().getArguments()[0]);
    }
    // tableId is still null here, yet search reports the missing list name.
    helper.setListName(null);
    try {
      helper.search(context, false);
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("openFrame.services.web.lists.noListName", e.getExceptionDetails().getErrorCode());
    }
  }
}
