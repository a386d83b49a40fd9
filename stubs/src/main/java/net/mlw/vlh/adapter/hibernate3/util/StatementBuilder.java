// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.hibernate3.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.type.NullableType;
import org.hibernate.type.Type;

/**
 * Builds a Hibernate query from HQL with named parameters: each {@code :name} is bound to
 * {@code filters.get(name)} (a Collection or array value as a parameter list). A string value is
 * converted to the type the HQL expects there (dates with {@link #setDatePattern}); a missing
 * value is bound as null.
 */
public class StatementBuilder {

  private String datePattern = "dd/MM/yyyy";

  /**
   * @param session the session
   * @param hql the HQL
   * @param filters parameter values by name
   * @param removeEmptyStrings whether an empty string value is bound as null
   * @return the query with its parameters bound
   * @throws HibernateException if the HQL is invalid
   * @throws ParseException if a string value does not parse as the date the HQL expects
   */
  public Query generate(Session session, StringBuffer hql, Map filters, boolean removeEmptyStrings)
      throws HibernateException, ParseException {
    Query query = session.createQuery(hql.toString());
    String[] names = query.getNamedParameters();
    for (int i = 0; i < names.length; i++) {
      Object value = filters == null ? null : filters.get(names[i]);
      Type type = expectedType(session, hql.toString(), names[i]);
      if (value instanceof Collection || value instanceof Object[]) {
        Collection elements = value instanceof Collection ? (Collection) value : Arrays.asList((Object[]) value);
        List converted = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
          converted.add(convert(it.next(), type, removeEmptyStrings));
        }
        query.setParameterList(names[i], converted);
      } else {
        query.setParameter(names[i], convert(value, type, removeEmptyStrings));
      }
    }
    return query;
  }

  public String getDatePattern() {
    return datePattern;
  }

  /** @param datePattern SimpleDateFormat pattern of date filter values */
  public void setDatePattern(String datePattern) {
    this.datePattern = datePattern;
  }

  private Type expectedType(Session session, String hql, String name) {
    SessionImplementor implementor = (SessionImplementor) session;
    return implementor.getFactory().getQueryPlanCache()
        .getHQLQueryPlan(hql, false, implementor.getEnabledFilters())
        .getParameterMetadata().getNamedParameterExpectedType(name);
  }

  private Object convert(Object value, Type type, boolean removeEmptyStrings) throws ParseException {
    if (!(value instanceof String)) {
      return value;
    }
    String text = (String) value;
    if (removeEmptyStrings && text.length() == 0) {
      return null;
    }
    if (type == null || String.class.equals(type.getReturnedClass())) {
      return text;
    }
    if (Date.class.isAssignableFrom(type.getReturnedClass())) {
      return new SimpleDateFormat(datePattern).parse(text);
    }
    return type instanceof NullableType ? ((NullableType) type).fromStringValue(text) : text;
  }
}
