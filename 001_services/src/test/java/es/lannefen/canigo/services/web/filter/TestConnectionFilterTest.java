/*
 * Checks that TestConnectionFilter, configured through init parameters with a query and the bean
 * name of a DAO, runs that query through the named bean in the root web application context and
 * logs the outcome. In both the success and the failure case it then passes the request on down
 * the chain. Each test gets a fresh H2-backed session factory and a Spring context holding one
 * DAO. The filter's log is captured in memory so the tests can assert on its messages.
 */
package es.lannefen.canigo.services.web.filter;

import static org.junit.Assert.*;

import java.io.StringWriter;

import net.gencat.ctti.canigo.services.persistence.UniversalHibernateDAO;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

import es.lannefen.canigo.services.H2Hibernate;

public class TestConnectionFilterTest {

  private SessionFactory sessionFactory;
  private MockServletContext servletContext = new MockServletContext();
  /**
   * Collects the filter's log messages, one per line, for the assertions. The appender is attached
   * in deploy and removed in undeploy so it does not outlive a test.
   */
  private StringWriter log = new StringWriter();
  private WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);

  @Before
  public void deploy() throws Exception {
    sessionFactory = H2Hibernate.sessionFactory("filter", 3);
    StaticWebApplicationContext wac = new StaticWebApplicationContext();
    wac.setServletContext(servletContext);
    UniversalHibernateDAO dao = new UniversalHibernateDAO();
    dao.setSessionFactory(sessionFactory);
    wac.getBeanFactory().registerSingleton("universalDao", dao);
    wac.refresh();
    // Publishes the context as the root web application context of the mock servlet context, where
    // the filter is given only the bean name universalDao to look up.
    servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    Logger.getLogger(TestConnectionFilter.class).addAppender(appender);
  }

  @After
  public void undeploy() {
    Logger.getLogger(TestConnectionFilter.class).removeAppender(appender);
    sessionFactory.close();
  }

  /**
   * Builds, initialises and runs a new filter on each call against the shared servlet context. The
   * returned chain records the request only if the filter called it, which the tests check with
   * getRequest.
   */
  private MockFilterChain filter(String query, String daoBeanName) throws Exception {
    MockFilterConfig config = new MockFilterConfig(servletContext);
    config.addInitParameter(TestConnectionFilter.QUERY_PARAM, query);
    config.addInitParameter(TestConnectionFilter.DAO_BEAN_NAME_PARAM, daoBeanName);
    TestConnectionFilter filter = new TestConnectionFilter();
    filter.init(config);
    MockFilterChain chain = new MockFilterChain();
    filter.doFilter(new MockHttpServletRequest(servletContext), new MockHttpServletResponse(), chain);
    return chain;
  }

  @Test
  public void runsConfiguredQueryThroughDaoBeanThenChain() throws Exception {
    MockFilterChain chain = filter("select count(*) from doc", "universalDao");
    assertTrue(log.toString(), log.toString().contains("Query result is 3"));
    assertNotNull(chain.getRequest());
  }

  @Test
  public void queryFailureIsLoggedAndRequestGoesOn() throws Exception {
    // nodoc is not a table, so the query fails. The filter logs the error and then a null result
    // instead of throwing, and it still continues the chain.
    MockFilterChain chain = filter("select count(*) from nodoc", "universalDao");
    assertTrue(log.toString(), log.toString().contains("Error executing query!"));
    assertTrue(log.toString(), log.toString().contains("Query result is null"));
    assertNotNull(chain.getRequest());
  }
}
