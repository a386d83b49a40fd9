package net.gencat.ctti.canigo.services.persistence;

import java.io.Serializable;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Entity-independent DAO over a Hibernate SessionFactory (property sessionFactory). Operations run
 * in the session bound to the current Spring transaction, or in one of their own without it.
 */
public class UniversalHibernateDAO extends HibernateDaoSupport {

  public void refresh(Object entity) {
    getHibernateTemplate().refresh(entity);
  }

  public void saveOrUpdate(Object entity) {
    getHibernateTemplate().saveOrUpdate(entity);
  }

  public void flush() {
    getHibernateTemplate().flush();
  }

  /** The entity, initialised in the session it was loaded in, so it is usable after that closes. */
  public Object load(final Class entityClass, final Serializable id) {
    return getHibernateTemplate().execute(new HibernateCallback() {
      public Object doInHibernate(Session session) {
        Object entity = session.load(entityClass, id);
        Hibernate.initialize(entity);
        return entity;
      }
    });
  }

  /**
   * The transaction's session, or a new one the caller must close when no transaction is active.
   */
  public Session getHibernateSession() {
    return getSession();
  }
}
