// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.jdbc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.AbstractValueListAdapter;

/**
 * Builds a JDBC statement from SQL with named parameters: each {@code :name} outside quoted
 * literals becomes {@code ?} bound to {@code filters.get(name)} (a Collection or array value
 * becomes one {@code ?} per element, for {@code IN (:name)}), and the sort column and direction of
 * the filters are appended as ORDER BY, as the Hibernate adapter does.
 */
public class StatementBuilder {

  /**
   * @param connection the connection
   * @param query the SQL; rewritten in place to the JDBC form that is executed
   * @param filters parameter values by name
   * @param scrollable whether the result set must be scrollable (absolute, last, first)
   * @return the prepared statement with its parameters bound
   * @throws SQLException if the statement cannot be prepared or bound
   */
  public PreparedStatement generate(Connection connection, StringBuffer query, Map filters, boolean scrollable)
      throws SQLException {
    if (filters != null) {
      AbstractValueListAdapter.appendOrderBy(query, new ValueListInfo(filters));
    }
    List values = new ArrayList();
    StringBuffer sql = new StringBuffer();
    boolean quoted = false;
    for (int i = 0; i < query.length(); i++) {
      char c = query.charAt(i);
      if (c == '\'') {
        quoted = !quoted;
      }
      boolean named = !quoted && c == ':' && i + 1 < query.length()
          && Character.isJavaIdentifierStart(query.charAt(i + 1)) && (i == 0 || query.charAt(i - 1) != ':');
      if (!named) {
        sql.append(c);
        continue;
      }
      int end = i + 1;
      while (end < query.length() && Character.isJavaIdentifierPart(query.charAt(end))) {
        end++;
      }
      Object value = filters == null ? null : filters.get(query.substring(i + 1, end));
      Collection elements = value instanceof Collection ? (Collection) value
          : value instanceof Object[] ? Arrays.asList((Object[]) value) : null;
      if (elements == null || elements.isEmpty()) {
        sql.append('?');
        values.add(elements == null ? value : null);
      } else {
        for (Iterator it = elements.iterator(); it.hasNext();) {
          it.next();
          sql.append(it.hasNext() ? "?, " : "?");
        }
        values.addAll(elements);
      }
      i = end - 1;
    }
    query.setLength(0);
    query.append(sql);
    PreparedStatement statement = connection.prepareStatement(query.toString(),
        scrollable ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i < values.size(); i++) {
      statement.setObject(i + 1, values.get(i));
    }
    return statement;
  }
}
