/*
 * On each request, looks up a Hibernate DAO bean whose name comes from an init parameter, runs the
 * configured SQL query through a fresh session, and logs the result before passing the request
 * down the chain. init stores both init parameters; doFilter skips the check when the application
 * context or bean name is missing.
 */
package es.lannefen.canigo.services.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.persistence.UniversalHibernateDAO;
import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.web.context.WebApplicationContext;

/**
 * Basic filter to test connection to DB.
 * 
 */
public class TestConnectionFilter implements Filter {

	/** The init param to configure the SQL query to execute */
	public static String QUERY_PARAM = "query";
	
	/** The init param to configure the bean name of the UniversalDao used */
	public static String DAO_BEAN_NAME_PARAM = "daoBeanName";

	private static Logger log = Logger.getLogger(TestConnectionFilter.class);
	
	private String query = null;
	private String daoBeanName = null;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		query = filterConfig.getInitParameter(QUERY_PARAM);
		daoBeanName = filterConfig.getInitParameter(DAO_BEAN_NAME_PARAM);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		// Requires an HTTP request; getSession() creates a session when none exists.
		WebApplicationContext appContext = WebApplicationContextUtils.getWebApplicationContext(((HttpServletRequest)request).getSession().getServletContext());
		if (appContext!=null && daoBeanName!=null){
			UniversalHibernateDAO universalDao = (UniversalHibernateDAO)appContext.getBean(daoBeanName);
			if (universalDao!=null){
				log.info("Found UNIVERSAL_DAO. Executing query " + query);
				if (query!=null){
					Session session = universalDao.getHibernateSession();
					// The local query shadows the field, so this.query supplies the SQL text.
					SQLQuery	query = session.createSQLQuery(this.query);
					// The SQL must return a column labelled exactly COUNT(*), for example SELECT
					// COUNT(*) FROM T.
					query.addScalar("COUNT(*)", Hibernate.INTEGER);
					Object obj = null;
					try{
						// uniqueResult expects at most one row, matching a single count.
						obj = query.uniqueResult();
						
					}catch (Exception ex){
						// Query failures are only logged; obj stays null and the request still
						// continues.
						log.warn("Error executing query!", ex);
					}finally{
						// Closing in finally releases the session on every request, even when the
						// query throws.
						if (session!=null){
							log.info("Closing hibernate session...");
							session.close();
							log.info("Session closed!");
						}
					}
					log.info("Query result is " + obj);
				}else{
					log.info("Query is NULL");
				}
			}
			else{
				log.info("Found UNIVERSAL_DAO *NOT* found!");
			}
		}
		
		// Reached whether or not the connection check ran.
		chain.doFilter(request, response);
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		
	}

}
