package net.gencat.ctti.canigo.services.persistence;

import java.io.Serializable;

import org.hibernate.Session;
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

  public Object load(Class entityClass, Serializable id) {
    return getHibernateTemplate().load(entityClass, id);
  }

  /**
   * The transaction's session, or a new one the caller must close when no transaction is active.
   */
  public Session getHibernateSession() {
    return getSession();
  }
}
