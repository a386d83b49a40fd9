/*
 * Exercises SimpleValueListActionHelper's search through a subclass that exposes the results count
 * and the single result, against an adapter that queries Person by type. Each search reads filters
 * from the request, from the session map stored under the table id and from an optional request
 * attribute. It runs the list named people and leaves the ValueList on the request under people.
 * The tests cover paging, remembered filters, filter precedence, export limits, empty-list
 * messages, form prepopulation, missing configuration and the secured variant, which checks read
 * access on the form's target. A Spring context holding a WebDataBinderFactory bean is published
 * as the root context before each test, and the security context is cleared after it.
 */
package es.lannefen.canigo.services.web.lists.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.lannefen.canigo.services.web.vlh.Person;
import es.lannefen.canigo.services.web.vlh.adapters.impl.Hibernate30AdapterForFieldPaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.gencat.ctti.canigo.services.security.SecurityService;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.gencat.ctti.canigo.services.web.lists.impl.SimpleValueListActionHelper;
import net.gencat.ctti.canigo.services.web.spring.bind.WebDataBinderFactory;
import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.web.mvc.ValueListHandlerHelper;

import org.acegisecurity.Authentication;
import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.anonymous.AnonymousAuthenticationToken;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class ValueListActionHelpersTest {

  /**
   * Authorities given both to the logged-in reader and to the anonymous token in the secured
   * tests.
   */
  private static final GrantedAuthority[] USER = { new GrantedAuthorityImpl("ROLE_USER") };

  private final MockServletContext servletContext = new MockServletContext();

  private final MockHttpSession session = new MockHttpSession(servletContext);

  private final ActionMapping mapping = new ActionMapping();

  private final ExtendedSimpleValueListActionHelper helper = new ExtendedSimpleValueListActionHelper();

  @Before
  public void wire() {
    StaticWebApplicationContext context = new StaticWebApplicationContext();
    context.setServletContext(servletContext);
    // Registered under the helper's own constant name, so a search can find the binder factory in
    // the root context.
    context.registerSingleton(SimpleValueListActionHelper.WEB_DATA_BINDER_FACTORY, WebDataBinderFactory.class);
    context.refresh();
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
    mapping.setPath("/people");
    configure(helper);
    helper.setTableId("peopleTable");
  }

  @After
  public void clearSecurity() {
    SecurityContextHolder.clearContext();
  }

  /**
   * Shared with securedSearch: it wires one adapter named people into a new handler helper, and
   * makes people both the list that runs and the request attribute the ValueList lands in. The id
   * list1 is the suffix carried by table-specific request parameters, as in typelist1 and
   * pagingPagelist1.
   */
  private static void configure(SimpleValueListActionHelper helper) {
    ValueListHandlerHelper handler = new ValueListHandlerHelper();
    // The like on :type means a filter value of % matches every row, which the export test relies
    // on.
    handler.setAdapters(Collections.singletonMap("people", Person.adapter("select p from Person p where p.type like :type")));
    helper.setValueListHelper(handler);
    helper.setListName("people");
    helper.setListAttributeName("people");
    helper.setId("list1");
  }

  /**
   * Takes alternating names and values, so the array must have an even length. Every request
   * shares the one session, which is how remembered filters carry over between searches.
   */
  private MockHttpServletRequest request(String[] parameters) {
    MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
    request.setSession(session);
    for (int i = 0; i < parameters.length; i += 2) {
      request.addParameter(parameters[i], parameters[i + 1]);
    }
    return request;
  }

  private ValueList search(ActionForm form, MockHttpServletRequest request) {
    helper.search(mapping, form, request, new MockHttpServletResponse());
    // The helper leaves its result on the request rather than returning it, so the list is read
    // back from the people attribute.
    return (ValueList) request.getAttribute("people");
  }

  @Test
  public void searchListsFilteredPageAndRemembersFilters() {
    // Pages hold three rows here: type A has four rows in all, as the results count shows. Page 1
    // is n1, n3, n6 and page 2 holds only n7.
    ValueList list = search(null, request(new String[] { "typelist1", "A", "pagingPagelist1", "2" }));
    assertEquals("[n7]", Person.names(list.getList()));
    assertEquals(new Integer(4), helper.getResultsCount());
    assertNull(helper.getStandAloneResult());
    // The session map under the table id keeps the filter values but none of the paging or sorting
    // parameters, so the next search goes back to page 1.
    Map saved = (Map) session.getAttribute("peopleTable");
    assertEquals("A", saved.get("type"));
    assertFalse(saved.containsKey("pagingPage") || saved.containsKey("sortColumn") || saved.containsKey("pagingNumberPer"));
    // the next search starts from the remembered filters
    assertEquals("[n1, n3, n6]", Person.names(search(null, request(new String[0])).getList()));
  }

  @Test
  public void filterPrecedenceAndSingleResult() {
    // Seeds the remembered filters for the table with type C. Exactly one row matches, so the
    // helper also exposes that row as the single result.
    session.setAttribute("peopleTable", new HashMap(Collections.singletonMap("type", "C")));
    assertEquals("[n4]", Person.names(search(null, request(new String[0])).getList()));
    assertEquals("n4", ((Person) helper.getStandAloneResult()).getName());
    // request over session, the table's own parameter over the general one
    assertEquals("[n1, n3, n6]", Person.names(search(null, request(new String[] { "type", "A" })).getList()));
    // typelist1 B wins over type A in the same request. With two matching rows there is no single
    // result.
    assertEquals("[n2, n5]", Person.names(search(null, request(new String[] { "type", "A", "typelist1", "B" })).getList()));
    assertNull(helper.getStandAloneResult());
    // the user's filters map over everything
    MockHttpServletRequest request = request(new String[] { "typelist1", "B" });
    // valueListFiltersMap on the request overrides even the table's own typelist1 parameter,
    // giving the one type-C row.
    request.setAttribute("valueListFiltersMap", Collections.singletonMap("type", "C"));
    assertEquals("[n4]", Person.names(search(null, request).getList()));
    // One entry in all on a page past it: an empty page and no single result.
    Hibernate30AdapterForFieldPaging adapter = Person.adapter("select p from Person p where p.type like :type");
    // DO_PAGE makes the adapter page the rows itself. With one type-C row, page 2 comes back
    // empty, while the count stays 1 and no single result is set.
    adapter.setAdapterType(ValueListAdapter.DO_PAGE);
    helper.getValueListHelper().setAdapters(Collections.singletonMap("people", adapter));
    assertTrue(search(null, request(new String[] { "typelist1", "C", "pagingPagelist1", "2" })).getList().isEmpty());
    assertEquals(new Integer(1), helper.getResultsCount());
    assertNull(helper.getStandAloneResult());
  }

  @Test
  public void exportFetchesEveryRowUpToTheMaximum() {
    // With reqCode searchExport the paging parameter is ignored and up to maxExportRows rows are
    // fetched from the start, five of the seven here. The request is also marked with subReqCode
    // Export.
    helper.setMaxExportRows(5);
    MockHttpServletRequest request = request(new String[] { "reqCode", "searchExport", "type", "%", "pagingPage", "2" });
    assertEquals("[n1, n2, n3, n4, n5]", Person.names(search(null, request).getList()));
    assertEquals("Export", request.getAttribute("subReqCode"));
    // A maximum of 0 lifts the limit, so all seven rows come back and are counted.
    helper.setMaxExportRows(0);
    assertEquals(7, search(null, request(new String[] { "reqCode", "searchExport", "type", "%" })).getList().size());
    assertEquals(new Integer(7), helper.getResultsCount());
  }

  @Test
  public void emptyListMessageAndFormPrepopulation() {
    // The key is used only when the list comes out empty. It is added as an info message inside
    // the Struts error messages on the request.
    helper.setEmptyListMessage("list.empty");
    MockHttpServletRequest request = request(new String[] { "type", "A" });
    search(null, request);
    assertNull(request.getAttribute("org.apache.struts.action.ERROR"));
    request = request(new String[] { "type", "Z" });
    assertTrue(search(null, request).getList().isEmpty());
    Iterator messages = ((ActionMessages) request.getAttribute("org.apache.struts.action.ERROR")).get("org.apache.struts.action.INFO");
    assertEquals("list.empty", ((ActionMessage) messages.next()).getKey());
    assertEquals(new Integer(0), helper.getResultsCount());

    // A binding form exposing a Person gets the request filters copied onto it only when
    // rememberFilters is on. The same form is reused so the second search shows the change.
    SpringBindingActionForm form = new SpringBindingActionForm();
    form.expose(new Person());
    search(form, request(new String[] { "type", "B" }));
    assertNull("filters are not remembered", ((Person) form.getTarget()).getType());
    helper.setRememberFilters(true);
    search(form, request(new String[] { "type", "B" }));
    assertEquals("B", ((Person) form.getTarget()).getType());
  }

  @Test
  public void listNameArgumentAndMissingConfiguration() {
    // With no configured list name, the overload that takes the list name as its last argument
    // still works.
    helper.setListName(null);
    MockHttpServletRequest request = request(new String[] { "type", "C" });
    helper.search(mapping, null, request, new MockHttpServletResponse(), "people");
    assertEquals(1, ((ValueList) request.getAttribute("people")).getList().size());
    try {
      // The plain search now has no list name and fails with noListName, with the mapping path as
      // its first argument.
      search(null, request(new String[0]));
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("openFrame.services.web.lists.noListName", e.getExceptionDetails().getErrorCode());
      assertEquals("/people", e.getExceptionDetails().getArguments()[0]);
    }
    helper.setListName("people");
    // Without a table id the search fails with noTableId, carrying the list name as its second
    // argument.
    helper.setTableId(null);
    try {
      search(null, request(new String[0]));
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("openFrame.services.web.lists.noTableId", e.getExceptionDetails().getErrorCode());
      assertEquals("people", e.getExceptionDetails().getArguments()[1]);
    }
  }

  /**
   * Builds a secured helper with the same wiring, sets the given authentication (null leaves none)
   * and searches type B through typelist1. It uses a fresh request with its own session, so no
   * filters remembered by other searches apply.
   */
  private static ValueList securedSearch(ActionForm form, Authentication user) {
    SecuredValueListActionHelper secured = new SecuredValueListActionHelper();
    configure(secured);
    secured.setSecurityService(new SecurityService());
    SecurityContextHolder.getContext().setAuthentication(user);
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addParameter("typelist1", "B");
    secured.search(new ActionMapping(), form, request, new MockHttpServletResponse());
    return (ValueList) request.getAttribute("people");
  }

  @Test
  public void securedSearchListsForAReader() {
    SpringBindingActionForm form = new SpringBindingActionForm();
    form.expose(new Person());
    // A user holding ROLE_USER passes the read check on the form's Person and gets the two type-B
    // rows.
    ValueList list = securedSearch(form, new UsernamePasswordAuthenticationToken("ana", "pw", USER));
    assertEquals("[n2, n5]", Person.names(list.getList()));
  }

  @Test
  public void securedSearchRules() {
    SpringBindingActionForm form = new SpringBindingActionForm();
    form.expose(new Person());
    try {
      // An anonymous token fails the read check even though it holds ROLE_USER, and the search
      // throws not_read_access instead of listing.
      securedSearch(form, new AnonymousAuthenticationToken("key", "guest", USER));
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("net.gencat.ctti.canigo.services.security.exception.not_read_access", e.getExceptionDetails().getErrorCode());
    }
    // no target, or not a binding form: no check
    assertEquals(2, securedSearch(new SpringBindingActionForm(), null).getList().size());
    assertEquals(2, securedSearch(new ActionForm() {}, null).getList().size());
  }
}
