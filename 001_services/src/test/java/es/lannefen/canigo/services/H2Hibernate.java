/*
 * Creates a named in-memory H2 database, fills its DOC table through plain JDBC and returns a
 * Hibernate SessionFactory on the same database. data then reads a row's blob over a separate JDBC
 * connection, so tests can check what Hibernate or native SQL actually stored. Every connection
 * uses the same URL, so the fill, the factory and later reads all see one database.
 */
package es.lannefen.canigo.services;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/** Test fixture: in-memory H2 table DOC mapped by Doc.hbm.xml under a Hibernate 3.2 SessionFactory. */
public class H2Hibernate {

  /**
   * Bean mapped onto DOC; its three properties match the three columns created in sessionFactory.
   */
  public static class Doc {
    private Integer id;
    private String name;
    private Blob data;
    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Blob getData() { return data; }
    public void setData(Blob data) { this.data = data; }
  }

  /** DOC with rows 1..rows named "doc"+id and no data. */
  public static SessionFactory sessionFactory(String db, int rows) throws SQLException {
    Connection c = DriverManager.getConnection(url(db));
    // Dropping the table first means a second call with the same name starts from a fresh table;
    // H2 runs both statements given in the one string.
    c.createStatement().execute("drop table if exists doc; create table doc (id int primary key, name varchar(40), data blob)");
    PreparedStatement ps = c.prepareStatement("insert into doc (id, name) values (?, ?)");
    // For rows 3 this inserts (1, "doc1"), (2, "doc2") and (3, "doc3"), each with a null data
    // column.
    for (int i = 1; i <= rows; i++) {
      ps.setInt(1, i);
      ps.setString(2, "doc" + i);
      ps.executeUpdate();
    }
    c.close();
    // Hibernate connects with the same URL as the JDBC fill above, so it sees the rows just
    // inserted.
    return new Configuration().setProperty("hibernate.connection.driver_class", "org.h2.Driver")
        .setProperty("hibernate.connection.url", url(db)).setProperty("hibernate.connection.autocommit", "true").setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
        .addResource("es/lannefen/canigo/services/Doc.hbm.xml").buildSessionFactory();
  }

  public static byte[] data(String db, int id) throws SQLException {
    Connection c = DriverManager.getConnection(url(db));
    try {
      PreparedStatement ps = c.prepareStatement("select data from doc where id = ?");
      ps.setInt(1, id);
      ResultSet rs = ps.executeQuery();
      // Precondition: the row with this id exists; getBytes gives null while no data has been
      // written.
      rs.next();
      return rs.getBytes(1);
    } finally {
      c.close();
    }
  }

  private static String url(String db) {
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
    // so closing the fill connection does not drop the table.
    return "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
  }
}
