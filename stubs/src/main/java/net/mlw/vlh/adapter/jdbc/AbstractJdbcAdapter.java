// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.AbstractValueListAdapter;
import net.mlw.vlh.adapter.jdbc.util.StatementBuilder;

/**
 * Base of the adapters that list the rows of an SQL query: holds the SQL (with {@code :name}
 * parameters), the data source, the {@link StatementBuilder} that binds the filters to the SQL's
 * parameters, and the defaults; subclasses run it in getValueList and turn the rows into list
 * entries in {@link #processResultSet}.
 */
public abstract class AbstractJdbcAdapter extends AbstractValueListAdapter {

  /** The SQL, with {@code :name} parameters. */
  protected String sql;

  protected DataSource dataSource;

  protected StatementBuilder statementBuilder = new StatementBuilder();

  /**
   * Turns the rows of the executed SQL into list entries.
   *
   * @param name the list's name
   * @param result the rows
   * @param numberPerPage the most rows to read
   * @param info the request
   * @return the entries
   * @throws SQLException if reading fails
   */
  public abstract List processResultSet(String name, ResultSet result, int numberPerPage, ValueListInfo info)
      throws SQLException;

  public void setSql(String sql) {
    this.sql = sql;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public void setStatementBuilder(StatementBuilder statementBuilder) {
    this.statementBuilder = statementBuilder;
  }
}
