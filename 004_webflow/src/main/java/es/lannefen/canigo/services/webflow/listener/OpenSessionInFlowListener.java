package es.lannefen.canigo.services.webflow.listener;

import es.lannefen.canigo.services.webflow.logging.FlowLoggingLevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.ValueList;

import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.util.Assert;
import org.springframework.webflow.action.FormObjectAccessor;
import org.springframework.webflow.execution.FlowExecutionListenerAdapter;
import org.springframework.webflow.execution.FlowSession;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ViewSelection;
import org.springframework.webflow.execution.support.FlowExecutionRedirect;

/**
 * <p>
 * Listener que hace que se abra audomaticamente una sesion de Hibernate cuando se hace un redirect.
 * Los objetos persistentes de los scopes del flujo se replican en esa sesion, de modo que
 * sean tratados como objetos persistentes.
 * </p>
 */
public class OpenSessionInFlowListener extends FlowExecutionListenerAdapter implements InitializingBean {

  /**
   * Key for the variable saved in FlashScope indicating to the instance of this class
   * if it is inside a redirection situation
   */
  public static final String OPEN_SESSION_IN_FLOW_REDIRECT = "__OPEN_SESSION_IN_FLOW_REDIRECT__";

  /** The log service. */
  private LoggingService logService;

  /** The session factory. */
  private SessionFactory sessionFactory;

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#requestSubmitted(org.springframework.webflow.execution.RequestContext)
   */
  public void requestSubmitted(RequestContext context) {
    // solo se replica cuando la request viene de una redireccion
    if (isRedirecting(context)) {
      Log log = logService.getLog(this.getClass());
      try {
        FlowLoggingLevel.TRACE.log(log, "Redirection detected. Loading objects from flowSession scopes in Hibernate Session.");
        // se replican tanto el flowScope como el flashScope
        FlowSession flowSession = context.getFlowExecutionContext().getActiveSession();
        // se obtiene la session del SessionFactory de Hibernate
        Session hibernateSession = SessionFactoryUtils.getSession(getSessionFactory(), true);
        // The Hibernate session may be a new one, since getSession is allowed to open one when
        // none is bound; such a session is closed once replicated. Flow scope is replicated before
        // flash scope, so an entity present in both is replicated twice and the flash-scope pass
        // writes last.
        try {
          replicateMap(hibernateSession, getFlowScopeMap(flowSession));
          replicateMap(hibernateSession, flowSession.getFlashMap().asMap());
        } finally {
          SessionFactoryUtils.releaseSession(hibernateSession, getSessionFactory());
        }
      } catch (IllegalStateException ex) {
        // Only IllegalStateException is caught; the request then continues with nothing
        // replicated.
        FlowLoggingLevel.WARN.log(log, "Flow execution has not been started or this execution has ended and is no longer actively executing.");
      }
    }
  }

  /**
   * Metodo para obtener el mapa con el contenido del flujo a partir de la sesion de flujo.
   * 
   * El flowScope se obtiene del flowSession, pero obviamos las entradas iguales al
   * currentFormObject.
   * 
   * @param flowSession
   *          sesion de flujo
   * @return contenido de la sesion de flujo.
   */
  private Map getFlowScopeMap(FlowSession flowSession) {

    // Obtenemos todo el mapa del flujo
    final Map aMap = flowSession.getScope().asMap();
    
    // creamos un nuevo mapa con todos los datos, menos el objeto de flujo parcial (currentFormObject)
    Map aRealMap = new HashMap();
    
    // get objet using currentFormObject key 
    Object formObject = aMap.get(FormObjectAccessor.getCurrentFormObjectName());
    
    // log service
    Log log = logService.getLog(this.getClass());
    
    // si existe el formObject
    if (formObject != null) {
      // get map keys
      Iterator it = aMap.keySet().iterator();
      // iterate over map keys
      while (it.hasNext()) {
        // get each key
        Object aKey = it.next();
        // get the value
        Object aValue = aMap.get(aKey);
        // compare object equals
        if (!formObject.equals(aValue)) {
          // add key/value if it is not equals than currentFormObject
          aRealMap.put(aKey, aValue);
        } else {
          // log removed object
          FlowLoggingLevel.INFO.log(log, "Removed object key " + aKey + " with value " + aValue + " since is equals to " + FormObjectAccessor.getCurrentFormObjectName());
        }
      }
    } else {
      // if formObject doesn't exist
      aRealMap.putAll(aMap);
      // log not found
      FlowLoggingLevel.INFO.log(log, FormObjectAccessor.getCurrentFormObjectName() + " not found");
    }
    // Entries are dropped by equals, not identity, and under any key. Example: form object A
    // stored under the form object key and also under "order", plus a list under "items", returns
    // only "items". Dropped entries are never replicated, so their state is not written over the
    // stored row.
    return aRealMap;
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.webflow.execution.FlowExecutionListenerAdapter#paused(org.springframework.webflow.execution.RequestContext, org.springframework.webflow.execution.ViewSelection)
   */
  public void paused(RequestContext context, ViewSelection selectedView) {
    // write boolean in flashScope indicating if the page will redirect or not
    context.getFlashScope().put(OPEN_SESSION_IN_FLOW_REDIRECT, new Boolean(selectedView instanceof FlowExecutionRedirect));
  }

  /**
   * Asks if som requets is induced by a redirection action in flow execution.
   * 
   * @param context
   *          actual request context
   * @return true if there wes a redirection false otherwise.
   */
  protected boolean isRedirecting(RequestContext context) {
    Boolean isRedirecting = context.getFlowExecutionContext().isActive();
    if (isRedirecting) {
      // The flag is read only while the execution is active. An inactive execution is never
      // treated as a redirect. paused rewrites the flag on every pause, true only when the
      // selected view is a FlowExecutionRedirect. So the request following that redirect sees
      // true, and any other sees false.
      isRedirecting = context.getFlashScope().getBoolean(OPEN_SESSION_IN_FLOW_REDIRECT);
    }
    // the flag may be missing from the flashScope, so check for null before unboxing
    if ((isRedirecting != null) && isRedirecting) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replicate all contents of a map.
   * 
   * @param session
   *          session to use for replication
   * @param map
   *          map with data to replicate.
   */
  protected void replicateMap(Session session, Map map) {
    // iterator over all map keys
    Iterator it = map.keySet().iterator();
    // for each key replicate
    while (it.hasNext()) {
      // Only the values are replicated; the keys are ignored.
      replicate(session, map.get(it.next()));
    }
  }

  /**
   * Replicate each element into collection.
   * 
   * @param session
   *          session to use for replication.
   * @param collection
   *          elements to replicate
   */
  protected void replicateCollection(Session session, Collection collection) {
    Iterator it = collection.iterator();
    while (it.hasNext()) {
      replicate(session, it.next());
    }
  }

  /**
   * replicate element.
   * 
   * @param session
   *          session to use for replication.
   * @param object
   *          element to replicate.
   */
  protected void replicate(Session session, Object object) {
    // Maps, collections and value lists are tested before isPersisted, so their elements are
    // walked instead of the container being looked up as an entity. Fields inside an entity are
    // never walked.
    if (object == null) {
      // nothing to do
      return;
    } else if (object instanceof Map) {
      // replicate map
      replicateMap(session, (Map) object);
    } else if (object instanceof Collection) {
      // replicate collection
      replicateCollection(session, (Collection) object);
    } else if (object instanceof ValueList) {
      // replicate valueList
      replicateCollection(session, ((ValueList) object).getList());
    } else if (isPersisted(object)) { // replicate element
      // only if it's a persisted object
      try {
        // OVERWRITE copies the object's state over any existing row with the same identifier.
        session.replicate(object, ReplicationMode.OVERWRITE);
      } catch (HibernateException ex) {
        // The failure is logged and skipped so the remaining objects are still replicated.
        Log log = logService.getLog(this.getClass());
        FlowLoggingLevel.ERROR.log(log, "Could not replicate object: " + object, ex);
      }
    }
  }

  /**
   * Ask if an object is persisted on the Hibernate session
   * 
   * @param obj
   *          object to test.
   * @return true if object is persisted false otherwise.
   */
  protected boolean isPersisted(Object obj) {
    // obtenemos el classMetadata del Sessionfactory
    ClassMetadata cm = sessionFactory.getClassMetadata(obj.getClass());
    // si la clase esta mapeada y el identificador es distinto de null
    return (cm != null) && (cm.getIdentifier(obj, EntityMode.POJO) != null);
  }

  /**
   * {@inheritDoc}
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception {
    // Both are dereferenced without null checks during requests, so they are required at startup.
    Assert.notNull(logService, "LoggingService must not be null.");
    Assert.notNull(sessionFactory, "SessionFactory must not be null.");
  }

  /** 
   * Getter for logService.
   * 
   * @return the logService
   */
  public LoggingService getLogService() {
    return logService;
  }

  /** 
   * Setter for logService.
   * 
   * @param logService the logService to set
   */
  public void setLogService(LoggingService logService) {
    this.logService = logService;
  }

  /** 
   * Getter for sessionFactory.
   * 
   * @return the sessionFactory
   */
  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  /** 
   * Setter for sessionFactory.
   * 
   * @param sessionFactory the sessionFactory to set
   */
  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }
}
