// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.hibernate3;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.AbstractValueListAdapter;
import net.mlw.vlh.adapter.hibernate3.util.StatementBuilder;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Lists the result of an HQL query (or of a named HQL query): the filters are bound to its named
 * parameters, the sort column and direction become its ORDER BY, and unless the adapter type has
 * {@link ValueListAdapter#DO_PAGE} only the requested page is returned.
 */
public class Hibernate30Adapter extends AbstractValueListAdapter {

  private SessionFactory sessionFactory;

  private boolean allowCreate = true;

  private String hql;

  private String namedQuery;

  private boolean removeEmptyStrings = true;

  private StatementBuilder statementBuilder = new StatementBuilder();

  public ValueList getValueList(String name, ValueListInfo info) {
    if (info.getSortingColumn() == null) {
      info.setPrimarySortColumn(getDefaultSortColumn());
      info.setPrimarySortDirection(getDefaultSortDirectionInteger());
    }
    if (info.getPagingNumberPer() == Integer.MAX_VALUE) {
      info.setPagingNumberPer(getDefaultNumberPerPage());
    }
    Session session = SessionFactoryUtils.getSession(getSessionFactory(), isAllowCreate());
    try {
      if ((getAdapterType() & DO_FOCUS) == 0 && info.isFocusEnabled() && info.isDoFocus()) {
        ScrollableResults focus = getScrollableResults(getQueryForFocus(info, session), info);
        focus.beforeFirst();
        doFocusFor(info, focus);
      }
      ScrollableResults results = getScrollableResults(getQuery(info, session), info);
      boolean page = (getAdapterType() & DO_PAGE) == 0;
      int numberPer = info.getPagingNumberPer() > 0 ? info.getPagingNumberPer() : getDefaultNumberPerPage();
      int total = results.last() ? results.getRowNumber() + 1 : 0;
      List list = new ArrayList();
      if (results.setRowNumber(page ? (Math.max(info.getPagingPage(), 1) - 1) * numberPer : 0)) {
        do {
          Object[] row = results.get();
          list.add(row.length == 1 ? row[0] : row);
        } while ((!page || list.size() < numberPer) && results.next());
      }
      info.setTotalNumberOfEntries(total);
      return getListBackedValueList(info, list);
    } catch (HibernateException e) {
      throw SessionFactoryUtils.convertHibernateAccessException(e);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Bad filter value in list '" + name + "': " + e.getMessage());
    } finally {
      SessionFactoryUtils.releaseSession(session, getSessionFactory());
    }
  }

  /**
   * @return the HQL (or the named query's) with the filters bound and ORDER BY the sorting column
   * @throws ParseException if a filter does not parse as the date the HQL expects
   */
  protected Query getQuery(ValueListInfo info, Session session) throws HibernateException, ParseException {
    StringBuffer query = new StringBuffer(getNamedQuery() != null
        ? session.getNamedQuery(getNamedQuery()).getQueryString() : getHql());
    appendOrderBy(query, info);
    return getStatementBuilder().generate(session, query, info.getFilters(), is_isRemoveEmptyStrings());
  }

  /** @return the query the focused row is looked for in: the list's own query */
  protected Query getQueryForFocus(ValueListInfo info, Session session) throws HibernateException, ParseException {
    return getQuery(info, session);
  }

  protected ScrollableResults getScrollableResults(Query query, ValueListInfo info) throws HibernateException {
    return query.scroll(ScrollMode.SCROLL_INSENSITIVE);
  }

  /**
   * Looks, from the current position on, for the first row whose focus property equals (as text)
   * the focus value; when found, records its 0-based row number and shows the page holding it.
   */
  protected void doFocusFor(ValueListInfo info, ScrollableResults results) throws HibernateException {
    int numberPer = info.getPagingNumberPer() > 0 ? info.getPagingNumberPer() : getDefaultNumberPerPage();
    info.setFocusStatus(ValueListInfo.FOCUS_NOT_FOUND);
    while (results.next()) {
      Object value;
      try {
        value = PropertyUtils.getProperty(results.get(0), info.getFocusProperty());
      } catch (Exception e) {
        throw new IllegalArgumentException("Cannot read focus property '" + info.getFocusProperty() + "': " + e);
      }
      if (value != null && value.toString().equals(info.getFocusValue())) {
        int row = results.getRowNumber();
        info.setFocusedRowNumberInTable(row);
        info.setPagingPage(row / numberPer + 1);
        info.setFocusStatus(ValueListInfo.FOCUS_FOUND);
        return;
      }
    }
  }

  protected ValueList getListBackedValueList(ValueListInfo info, List list) {
    return new DefaultListBackedValueList(list, info);
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }

  public void setSessionFactory(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /** @return whether a session is opened when none is bound to the thread (default true) */
  public boolean isAllowCreate() {
    return allowCreate;
  }

  public void setAllowCreate(boolean allowCreate) {
    this.allowCreate = allowCreate;
  }

  public String getHql() {
    return hql;
  }

  public void setHql(String hql) {
    this.hql = hql;
  }

  public String getNamedQuery() {
    return namedQuery;
  }

  /** @param namedQuery name of a named HQL query used instead of {@link #setHql} */
  public void setNamedQuery(String namedQuery) {
    this.namedQuery = namedQuery;
  }

  /** @return whether empty string filters are bound as null (default true) */
  public boolean is_isRemoveEmptyStrings() {
    return removeEmptyStrings;
  }

  public void set_isRemoveEmptyStrings(boolean removeEmptyStrings) {
    this.removeEmptyStrings = removeEmptyStrings;
  }

  public StatementBuilder getStatementBuilder() {
    return statementBuilder;
  }

  public void setStatementBuilder(StatementBuilder statementBuilder) {
    this.statementBuilder = statementBuilder;
  }
}
