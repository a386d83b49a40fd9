/*
 * Runs executions of the fb-main flow from flows-b/webflow-context.xml with chosen listeners and
 * checks what each one does. The trace listener writes log lines; the security listener vetoes
 * entries and denies edit; the exception listener publishes Struts messages and calls a handler;
 * the open-session-in-flow listener reattaches flow-scope entities to a Hibernate session. setUp
 * loads the context and hooks one log4j appender onto the listener package and
 * ExceptionHandlerAspect loggers, so log output lands in a StringWriter. tearDown undoes both and
 * clears the thread's security context, which logIn fills.
 */
package es.lannefen.canigo.services.webflow.listener;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.webflow.util.DisplayModeUtils;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import net.gencat.ctti.canigo.services.exceptions.*;
import net.gencat.ctti.canigo.services.exceptions.aop.aspectwerkz.ExceptionHandlerAspect;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.struts.ActionMessagesHelper;
import net.mlw.vlh.*;
import org.acegisecurity.*;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.apache.log4j.*;
import org.apache.struts.Globals;
import org.apache.struts.action.*;
import org.hibernate.*;
import org.hibernate.cfg.Configuration;
import org.junit.*;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.*;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.definition.registry.FlowDefinitionRegistry;
import org.springframework.webflow.engine.impl.FlowExecutionImplFactory;
import org.springframework.webflow.execution.*;
import org.springframework.webflow.execution.Action;
import org.springframework.webflow.execution.factory.StaticFlowExecutionListenerLoader;
import org.springframework.webflow.execution.support.ApplicationView;
import org.springframework.webflow.test.*;

/** W6: listeners on executions of flows-b/fb-main.xml, wired in flows-b/webflow-context.xml. */
public class FlowListenersTest {

  /**
   * Throws a business error whose code and argument, order.rejected and "42", are what the
   * exception test expects to see published.
   */
  public static class FailingAction implements Action {
    public Event execute(RequestContext context) throws Exception {
      throw new BusinessException(new ExceptionDetails("order.rejected", new Object[] { "42" }));
    }
  }

  /**
   * Entity mapped by flows-b/Item.hbm.xml; Hibernate creates instances through the no-argument
   * constructor.
   */
  public static class Item {
    Long id;
    String name;

    Item() {
    }

    Item(Long id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  private ClassPathXmlApplicationContext ctx;

  private final StringWriter log = new StringWriter();

  /**
   * "%p %m%n" writes the level, a space, the message and a newline, the shape of every expected
   * log string.
   */
  private final Appender appender = new WriterAppender(new PatternLayout("%p %m%n"), log);

  @Before
  public void setUp() {
    ctx = new ClassPathXmlApplicationContext("flows-b/webflow-context.xml");
    // The listeners' package logger; the aspect's logger carries failures raised inside exception
    // handling.
    Logger.getLogger("es.lannefen.canigo.services.webflow.listener").addAppender(appender);
    Logger.getLogger(ExceptionHandlerAspect.class).addAppender(appender);
  }

  @After
  public void tearDown() {
    Logger.getLogger("es.lannefen.canigo.services.webflow.listener").removeAppender(appender);
    Logger.getLogger(ExceptionHandlerAspect.class).removeAppender(appender);
    // The authentication set by logIn is held per thread, so it must not outlive the test.
    SecurityContextHolder.clearContext();
    ctx.close();
  }

  private FlowExecution execution(FlowExecutionListener[] listeners) {
    FlowExecutionImplFactory factory = new FlowExecutionImplFactory();
    // The static loader gives every execution from this factory exactly the listeners passed in.
    factory.setExecutionListenerLoader(new StaticFlowExecutionListenerLoader(listeners));
    return factory.createFlowExecution(((FlowDefinitionRegistry) ctx.getBean("flowRegistry")).getFlowDefinition("fb-main"));
  }

  private FlowExecution execution(String bean) {
    return execution(new FlowExecutionListener[] { (FlowExecutionListener) ctx.getBean(bean) });
  }

  private static ActionMessage published(FlowExecution execution) {
    // First message of the ActionMessages kept in the active session's flash map under Struts'
    // error key.
    return (ActionMessage) ((ActionMessages) execution.getActiveSession().getFlashMap().get(Globals.ERROR_KEY)).get().next();
  }

  private static void logIn(String role) {
    // Authenticates the current thread as "joan" holding only the given role.
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken("joan", "pw", new GrantedAuthority[] { new GrantedAuthorityImpl(role) }));
  }

  /** Trace: each step of each request, subflows included, at the configured level. */
  @Test
  public void traceListenerLogsTheRunAtItsLevel() throws Exception {
    // Starting runs edit and pauses there; "sub" then runs fb-sub to its end and fb-main to its
    // end within one request.
    FlowExecution execution = execution("traceListener");
    execution.start(null, new MockExternalContext());
    execution.signalEvent("sub", new MockExternalContext());
    // Web Flow reports a session started once its start state has run, so after a whole subflow.
    assertEquals("INFO Inici de la request\nINFO Entrant a l'estat [edit] del flow [fb-main]\nINFO S'ha iniciat el flow [fb-main]\n"
        + "INFO S'ha pausat el flow [fb-main]\nINFO Fi de la request\nINFO Inici de la request\nINFO S'ha reactivat el flow [fb-main]\n"
        + "INFO S'ha produït l'event [sub] al flow [fb-main]\nINFO Entrant a l'estat [sub] del flow [fb-main]\n"
        + "INFO Entrant a l'estat [subEnd] del flow [fb-sub]\nINFO Ha finalitzat el subflow [fb-sub] al end-state [subEnd]\n"
        + "INFO S'ha produït l'event [subEnd] al flow [fb-main]\nINFO Entrant a l'estat [end] del flow [fb-main]\n"
        + "INFO Ha finalitzat el flow [fb-main] al end-state [end]\nINFO S'ha iniciat el flow [fb-sub] com a subflow de [fb-main]\n"
        + "INFO Fi de la request\n", log.toString());

    // The same singleton bean the execution used, taken from the context.
    FlowExecutionTraceListener trace = (FlowExecutionTraceListener) ctx.getBean("traceListener");
    log.getBuffer().setLength(0);
    // A blank level falls back to INFO, while "Warn" is read as WARN regardless of case, as the
    // two expected lines show.
    trace.setLogLevel(" ");
    // Each call logs one line directly, without running a flow.
    trace.requestSubmitted(new MockRequestContext());
    trace.setLogLevel("Warn");
    trace.requestProcessed(new MockRequestContext());
    assertEquals("INFO Inici de la request\nWARN Fi de la request\n", log.toString());
  }

  /** Security: roles from the state attributes; entry vetoed, edit denied (so DisplayModeUtils gives "view"). */
  @Test
  public void securityListenerVetoesEntryAndDeniesEdit() throws Exception {
    // With ROLE_USER, edit may be entered but editing is denied there, and entry to admin is
    // vetoed.
    logIn("ROLE_USER");
    FlowExecution execution = execution(new FlowExecutionListener[] {
        (FlowExecutionListener) ctx.getBean("securityListener"), (FlowExecutionListener) ctx.getBean("exceptionListener") });
    MockHttpServletRequest request = new MockHttpServletRequest();
    // A servlet external context, so the listener's marks land on a real request that
    // DisplayModeUtils can read.
    execution.start(null, new ServletExternalContext(new MockServletContext(), request, new MockHttpServletResponse()));
    assertEquals("view", DisplayModeUtils.getDisplayMode(request));
    // After a redirect on pause, the page is rendered by a new request from the view's model.
    request = new MockHttpServletRequest();
    // refresh returns the paused view; its model is copied into a fresh request, as a redirected
    // render would see it, and that request still yields "view".
    Map model = ((ApplicationView) execution.refresh(new MockExternalContext())).getModel();
    for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      request.setAttribute((String) entry.getKey(), entry.getValue());
    }
    assertEquals("view", DisplayModeUtils.getDisplayMode(request));
    try {
      execution.signalEvent("admin", new MockExternalContext());
      fail();
    } catch (EnterStateVetoException e) {
      assertEquals("edit", e.getStateId());
      assertEquals("admin", e.getVetoedStateId());
    }
    // The execution stays paused in edit, and the exception listener has published the veto under
    // ActionMessagesHelper.EXCEPTION_KEY.
    assertEquals("edit", execution.getActiveSession().getState().getId());
    assertEquals(ActionMessagesHelper.EXCEPTION_KEY, published(execution).getKey());

    logIn("ROLE_ADMIN");
    execution = execution("securityListener");
    MockExternalContext external = new MockExternalContext();
    execution.start(null, external);
    // An admin gets no __deniedEditAccess__ attribute and may move on to admin.
    assertNull(external.getRequestMap().get("__deniedEditAccess__"));
    execution.signalEvent("admin", new MockExternalContext());
    assertEquals("admin", execution.getActiveSession().getState().getId());

    // With no authentication, even the start state edit is vetoed; no state is active yet, so the
    // current state id is null.
    SecurityContextHolder.clearContext();
    try {
      execution("securityListener").start(null, new MockExternalContext());
      fail();
    } catch (EnterStateVetoException e) {
      assertNull(e.getStateId());
      assertEquals("edit", e.getVetoedStateId());
    }
  }

  /** Exceptions: the root cause is published as Struts messages and handed to the handler; a failing handler is logged. */
  @Test
  public void exceptionListenerPublishesAndHandles() throws Exception {
    // The BusinessException's code and arguments become the published Struts message, and the
    // handler logs the exception at ERROR.
    FlowExecution execution = failingExecution();
    assertEquals("order.rejected", published(execution).getKey());
    assertEquals(Arrays.asList(new Object[] { "42" }), Arrays.asList(published(execution).getValues()));
    assertTrue(log.toString().startsWith("ERROR Exception handled: " + BusinessException.class.getName()));

    ((FlowExecutionExceptionListener) ctx.getBean("exceptionListener")).setExceptionHandlerConfigurer(new ExceptionHandlerAspect());
    log.getBuffer().setLength(0);
    execution = failingExecution();
    assertEquals("order.rejected", published(execution).getKey());
    assertTrue(log.toString().startsWith("ERROR An exception was thrown during exception handling\njava.lang.NullPointerException"));
  }

  private FlowExecution failingExecution() {
    // Only the exception listener is attached.
    FlowExecution execution = execution("exceptionListener");
    execution.start(null, new MockExternalContext());
    try {
      // The failure of the "fail" event reaches the caller as a FlowExecutionException after the
      // listener has handled it.
      execution.signalEvent("fail", new MockExternalContext());
      fail();
    } catch (FlowExecutionException expected) {
    }
    return execution;
  }

  /** Open session in flow: after a redirect pause, the flow's entities join the thread's Hibernate session. */
  @Test
  public void openSessionInFlowReplicatesAfterRedirect() throws Exception {
    // An in-memory H2 database built from the Item mapping: DB_CLOSE_DELAY=-1 keeps it across
    // sessions, hbm2ddl creates the table, and statistics are on for the open/close count below.
    SessionFactory sessionFactory = new Configuration().addResource("flows-b/Item.hbm.xml")
        .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
        .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
        .setProperty("hibernate.connection.url", "jdbc:h2:mem:flowsb;DB_CLOSE_DELAY=-1")
        .setProperty("hibernate.cache.provider_class", "org.hibernate.cache.NoCacheProvider")
        .setProperty("hibernate.hbm2ddl.auto", "create").setProperty("hibernate.generate_statistics", "true")
        .buildSessionFactory();
    Session session = sessionFactory.openSession();
    session.beginTransaction();
    // Rows 1 to 3, named row1 to row3, committed in a session of their own.
    for (long id = 1; id <= 3; id++) {
      session.save(new Item(new Long(id), "row" + id));
    }
    session.getTransaction().commit();
    session.close();

    // Built by hand rather than from the context, with its log service and session factory set.
    OpenSessionInFlowListener listener = new OpenSessionInFlowListener();
    listener.setLogService(new LoggingService());
    listener.setSessionFactory(sessionFactory);
    FlowExecution execution = execution(new FlowExecutionListener[] { listener });
    execution.start(null, new MockExternalContext());
    Item one = new Item(new Long(1), "uno");
    Item two = new Item(new Long(2), "dos");
    Item form = new Item(new Long(3), "tres");
    Item fresh = new Item(null, "nou");
    // Scope holds detached copies of rows 1 and 2 with changed names, row 3 as the current form
    // object under two keys, and a transient item with no id inside a value list.
    execution.getActiveSession().getScope().put("item", one);
    execution.getActiveSession().getScope().put("items",
        new DefaultListBackedValueList(Arrays.asList(new Object[] { two, fresh }), new ValueListInfo()));
    execution.getActiveSession().getScope().put("currentFormObject", form);
    execution.getActiveSession().getScope().put("order", form);

    Session bound = sessionFactory.openSession();
    // Binds a session to the thread as Spring's Hibernate support would, so the listener joins it
    // instead of opening its own.
    TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(bound));
    try {
      execution.refresh(new MockExternalContext());
      // A refresh right after start attaches nothing to the session.
      assertFalse("no redirect, nothing replicated", bound.contains(one));
      // The "save" event and the refresh after it are the redirect round trip that triggers
      // replication.
      execution.signalEvent("save", new MockExternalContext());
      execution.refresh(new MockExternalContext());
      assertTrue(bound.contains(one) && bound.contains(two));
      // The current form object is skipped even though "order" also holds it, and the item without
      // an id is skipped.
      assertFalse(bound.contains(form) || bound.contains(fresh));
      // Committing writes the attached changes, giving rows 1 and 2 the names uno and dos.
      bound.beginTransaction().commit();
    } finally {
      TransactionSynchronizationManager.unbindResource(sessionFactory);
      bound.close();
    }
    // With no session bound, the one opened for the redirected request is closed with it.
    execution = execution(new FlowExecutionListener[] { listener });
    // This time no session is bound, and only item one is in scope; the listener opens and closes
    // its own session, so the open and close counts match.
    execution.start(null, new MockExternalContext());
    execution.getActiveSession().getScope().put("item", one);
    execution.signalEvent("save", new MockExternalContext());
    execution.refresh(new MockExternalContext());
    assertEquals(sessionFactory.getStatistics().getSessionOpenCount(), sessionFactory.getStatistics().getSessionCloseCount());
    session = sessionFactory.openSession();
    // Rows 1 and 2 hold the replicated names, while row 3 keeps row3 because the form object was
    // never attached.
    assertEquals("uno", ((Item) session.get(Item.class, new Long(1))).name);
    assertEquals("dos", ((Item) session.get(Item.class, new Long(2))).name);
    assertEquals("row3", ((Item) session.get(Item.class, new Long(3))).name);
    session.close();
    sessionFactory.close();
  }
}
