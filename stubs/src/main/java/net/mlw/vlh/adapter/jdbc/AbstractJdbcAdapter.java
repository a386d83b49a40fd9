// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.adapter.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.jdbc.util.StatementBuilder;

/**
 * Base of the adapters that list the rows of an SQL query: holds the SQL (with {@code :name}
 * parameters), the data source, the {@link StatementBuilder} that binds the filters to the SQL's
 * parameters, and the defaults; subclasses run it in getValueList and turn the rows into list
 * entries in {@link #processResultSet}.
 */
public abstract class AbstractJdbcAdapter implements ValueListAdapter {

  /** The SQL, with {@code :name} parameters. */
  protected String sql;

  protected DataSource dataSource;

  protected StatementBuilder statementBuilder = new StatementBuilder();

  private String defaultSortColumn;

  private String defaultSortDirection;

  private int defaultNumberPerPage = 10;

  private int adapterType;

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

  public String getDefaultSortColumn() {
    return defaultSortColumn;
  }

  public void setDefaultSortColumn(String defaultSortColumn) {
    this.defaultSortColumn = defaultSortColumn;
  }

  /** @param defaultSortDirection "asc" or "desc" */
  public void setDefaultSortDirection(String defaultSortDirection) {
    this.defaultSortDirection = defaultSortDirection;
  }

  /** @return the default direction as {@link ValueListInfo#ASCENDING}/{@link ValueListInfo#DESCENDING}, or null */
  public Integer getDefaultSortDirectionInteger() {
    if ("desc".equalsIgnoreCase(defaultSortDirection)) {
      return ValueListInfo.DESCENDING;
    }
    return "asc".equalsIgnoreCase(defaultSortDirection) ? ValueListInfo.ASCENDING : null;
  }

  /** @return rows per page when the request asks for none (default 10) */
  public int getDefaultNumberPerPage() {
    return defaultNumberPerPage;
  }

  public void setDefaultNumberPerPage(int defaultNumberPerPage) {
    this.defaultNumberPerPage = defaultNumberPerPage;
  }

  public int getAdapterType() {
    return adapterType;
  }

  public void setAdapterType(int adapterType) {
    this.adapterType = adapterType;
  }
}
