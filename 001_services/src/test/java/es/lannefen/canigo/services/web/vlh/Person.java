/*
 * Provides the Hibernate-mapped Person entity together with the in-memory H2 fixture the list
 * adapter tests run against. sessionFactory builds the factory lazily on its first call. That
 * first call creates the schema from the Person.hbm.xml mapping and inserts the seven rows, and
 * later calls return the same factory. dataSource opens plain JDBC connections to the same named
 * database, so the JDBC adapters see the rows Hibernate created. adapter configures a Hibernate
 * adapter the way the tests expect, and names turns result lists into comparable text.
 */
package es.lannefen.canigo.services.web.vlh;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.adapter.util.ObjectWrapper;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import es.lannefen.canigo.services.web.vlh.adapters.impl.Hibernate30AdapterForFieldPaging;

/**
 * Test entity and in-memory H2 fixture: PERSON rows n1..n7, types A B A C B A A (ids 1..7).
 */
public class Person {

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
   * Hibernate and the separate DataSource share one database.
   */
  public static final String URL = "jdbc:h2:mem:vlh;DB_CLOSE_DELAY=-1";

  /**
   * Only read or set inside the synchronized sessionFactory method.
   */
  private static SessionFactory sessionFactory;

  /** Wrapper of a row: a ResultSet gives its current row as a Person. */
  public static final ObjectWrapper ROW = new ObjectWrapper() {
    // Reads the ID, NAME and PTYPE columns of the ResultSet's current row and rethrows an
    // SQLException as an unchecked exception.
    public Object getWrappedRecord(Object record) {
      try {
        ResultSet rs = (ResultSet) record;
        return new Person(rs.getLong("ID"), rs.getString("NAME"), rs.getString("PTYPE"));
      } catch (SQLException e) {
        throw new IllegalStateException(e);
      }
    }
  };

  private Long id;
  private String name;
  private String type;

  /**
   * Hibernate needs the no-argument constructor to build instances from rows.
   */
  public Person() {
  }

  Person(long id, String name, String type) {
    this.id = new Long(id);
    this.name = name;
    this.type = type;
  }

  /**
   * Synchronized so that only one caller builds and fills the database. hbm2ddl "create" builds
   * the table when the factory is built, and the rows are inserted only after that. Statistics are
   * turned on so tests can count open sessions.
   */
  public static synchronized SessionFactory sessionFactory() {
    if (sessionFactory == null) {
      sessionFactory = new Configuration().setProperty(Environment.DIALECT, "org.hibernate.dialect.H2Dialect")
          .setProperty(Environment.DRIVER, "org.h2.Driver").setProperty(Environment.URL, URL)
          .setProperty(Environment.USER, "sa").setProperty(Environment.PASS, "")
          .setProperty(Environment.HBM2DDL_AUTO, "create").setProperty(Environment.GENERATE_STATISTICS, "true")
          .addResource("es/lannefen/canigo/services/web/vlh/Person.hbm.xml").buildSessionFactory();
      String types = "ABACBAA";
      // Row i is named "n" + i and takes the i-th letter of types, so row 4 gets "C".
      for (int i = 1; i <= types.length(); i++) {
        new JdbcTemplate(dataSource()).update("insert into PERSON (ID, NAME, PTYPE) values (?, ?, ?)",
            new Object[] { new Long(i), "n" + i, types.substring(i - 1, i) });
      }
    }
    return sessionFactory;
  }

  public static DataSource dataSource() {
    // Each call returns a new DataSource that opens connections to the same database URL.
    return new DriverManagerDataSource("org.h2.Driver", URL, "sa", "");
  }

  /** An adapter as a list bean is configured: default sort by id, 3 per page. */
  public static Hibernate30AdapterForFieldPaging adapter(String hql) {
    Hibernate30AdapterForFieldPaging adapter = new Hibernate30AdapterForFieldPaging();
    adapter.setSessionFactory(sessionFactory());
    adapter.setLogService(new LoggingService());
    adapter.setHql(hql);
    adapter.setDefaultSortColumn("id");
    adapter.setDefaultSortDirection("asc");
    adapter.setDefaultNumberPerPage(3);
    return adapter;
  }

  /** Names of the persons (or strings) in a list. */
  public static String names(List list) {
    List names = new ArrayList();
    for (Iterator it = list.iterator(); it.hasNext();) {
      Object o = it.next();
      // Elements that are not Person objects are added as they are, so lists of strings compare
      // the same way.
      names.add(o instanceof Person ? ((Person) o).getName() : o);
    }
    return names.toString();
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
