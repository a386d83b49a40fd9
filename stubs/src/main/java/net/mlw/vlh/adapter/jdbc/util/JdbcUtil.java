// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.jdbc.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.LogFactory;

/**
 * JDBC clean-up.
 */
public final class JdbcUtil {

  private JdbcUtil() {
  }

  /**
   * Closes each non-null argument, in this order; a failure is logged and the others are still
   * closed.
   */
  public static void close(ResultSet result, Statement statement, Connection connection) {
    try {
      if (result != null) {
        result.close();
      }
    } catch (SQLException e) {
      LogFactory.getLog(JdbcUtil.class).warn("Cannot close the result set", e);
    }
    try {
      if (statement != null) {
        statement.close();
      }
    } catch (SQLException e) {
      LogFactory.getLog(JdbcUtil.class).warn("Cannot close the statement", e);
    }
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException e) {
      LogFactory.getLog(JdbcUtil.class).warn("Cannot close the connection", e);
    }
  }
}
