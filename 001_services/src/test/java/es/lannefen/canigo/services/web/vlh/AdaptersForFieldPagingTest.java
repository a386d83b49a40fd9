/*
 * Tests the value-list adapters against the seven-row Person fixture, whose ids 1 to 7 have types
 * A B A C B A A. The two Hibernate adapters run HQL through the shared session factory, and the
 * JDBC wrapper adapter runs SQL over a DataSource on the same in-memory database. Most calls go
 * through list, which registers the adapter as "people" in a ValueListHandlerHelper, so any paging
 * the handler does is also applied. The filters in ValueListInfo carry paging, sorting, focus and
 * named query parameters. openSessions subtracts Hibernate's closed-session count from its
 * opened-session count, which lets a test check that failing calls give their sessions back.
 */
package es.lannefen.canigo.services.web.vlh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.lannefen.canigo.services.web.vlh.adapters.impl.Hibernate30AdapterForFieldPaging;
import es.lannefen.canigo.services.web.vlh.adapters.impl.WrapperAdapterForFieldPaging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.adapter.util.ObjectValidator;
import net.mlw.vlh.adapter.util.ObjectWrapper;
import net.mlw.vlh.web.mvc.ValueListHandlerHelper;

import org.hibernate.stat.Statistics;
import org.junit.Test;
import org.springframework.dao.DataAccessException;

public class AdaptersForFieldPagingTest {

  private static final String ALL = "select p from Person p";

  /**
   * The :types parameter is bound from a String[] filter of the same name.
   */
  private static final String BY_TYPES = "select p from Person p where p.type in (:types)";

  /** Gets the list as a controller does: through the handler helper, from the adapter named "people". */
  private static ValueList list(ValueListAdapter adapter, ValueListInfo info) {
    ValueListHandlerHelper helper = new ValueListHandlerHelper();
    helper.setAdapters(Collections.singletonMap("people", adapter));
    return helper.getValueList("people", info);
  }

  /**
   * Reads the array as key, value pairs into the filters and returns the same info so calls can be
   * chained; an odd length would overrun the array.
   */
  private static ValueListInfo info(String[] keysAndValues, ValueListInfo info) {
    for (int i = 0; i < keysAndValues.length; i += 2) {
      info.getFilters().put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return info;
  }

  private static long openSessions() {
    // The counts are only kept because the fixture's factory enables statistics.
    Statistics stats = Person.sessionFactory().getStatistics();
    return stats.getSessionOpenCount() - stats.getSessionCloseCount();
  }

  @Test
  public void hibernateAdapterCountsFiltersAndPages() {
    ValueListInfo info = info(new String[] { "pagingPage", "2" }, new ValueListInfo());
    info.getFilters().put("types", new String[] { "A", "C" });
    // Types A and C match ids 1, 3, 4, 6 and 7, five rows; at 3 per page in id order, page 2 holds
    // ids 6 and 7, and there are ceil(5/3) = 2 pages.
    ValueList list = list(Person.adapter(BY_TYPES), info);
    assertEquals("[n6, n7]", Person.names(list.getList()));
    assertEquals(5, list.getValueListInfo().getTotalNumberOfEntries());
    assertEquals(2, list.getValueListInfo().getTotalNumberOfPages());
  }

  @Test
  public void hibernatePagingSortingAndFocus() {
    Hibernate30AdapterForFieldPaging adapter = Person.adapter(ALL);
    // a page past the end is clamped to the last page the count gives
    ValueList list = list(adapter, info(new String[] { "pagingPage", "9" }, new ValueListInfo()));
    assertEquals("[n7]", Person.names(list.getList()));
    assertEquals(3, list.getValueListInfo().getPagingPage());
    assertEquals(7, list.getValueListInfo().getTotalNumberOfEntries());
    // the request's sort replaces the default one
    list = list(adapter, info(new String[] { "sortColumn", "name", "sortDirection", "desc" }, new ValueListInfo()));
    assertEquals("[n7, n6, n5]", Person.names(list.getList()));
    // focus moves to the page of the focused row
    list = list(adapter, info(new String[] { "focusProperty", "name", "focusValue", "n5" }, new ValueListInfo()));
    assertEquals("[n4, n5, n6]", Person.names(list.getList()));
    assertEquals(ValueListInfo.FOCUS_FOUND, list.getValueListInfo().getFocusStatus());
    assertEquals(4, list.getValueListInfo().getFocusedRowNumberInTable());
    // When the focused value is not found, the requested page 2 is shown instead.
    list = list(adapter, info(new String[] { "focusProperty", "name", "focusValue", "zz", "pagingPage", "2" }, new ValueListInfo()));
    assertEquals(ValueListInfo.FOCUS_NOT_FOUND, list.getValueListInfo().getFocusStatus());
    assertEquals("[n4, n5, n6]", Person.names(list.getList()));
    // DO_PAGE adapters return every (wrapped) row with the total; the handler cuts the page
    adapter.setAdapterType(ValueListAdapter.DO_PAGE);
    adapter.setObjectWrapper(new ObjectWrapper() {
      public Object getWrappedRecord(Object record) {
        return ((Person) record).getName().toUpperCase();
      }
    });
    list = list(adapter, info(new String[] { "pagingPage", "2" }, new ValueListInfo()));
    // With DO_PAGE the adapter returns every row, with the wrapper turning each Person into its
    // upper-case name, and the handler takes page 2 from that list.
    assertEquals("[N4, N5, N6]", list.getList().toString());
    assertEquals(7, list.getValueListInfo().getTotalNumberOfEntries());
  }

  @Test
  public void hibernateMaxResultsAndErrors() {
    Hibernate30AdapterForFieldPaging adapter = Person.adapter(BY_TYPES);
    adapter.setMaxNumberOfResults(4);
    adapter.setMaxNumberOfResultsMessage("list.tooMany");
    long open = openSessions();
    ValueListInfo info = new ValueListInfo();
    info.getFilters().put("types", new String[] { "A" });
    // Type A gives exactly 4 rows, which equals the maximum and so is allowed.
    assertEquals(4, list(adapter, info).getValueListInfo().getTotalNumberOfEntries());
    info.getFilters().put("types", new String[] { "A", "B" });
    try {
      list(adapter, info);
      fail("6 rows exceed the maximum of 4");
    } catch (WebListsServiceException e) {
      assertEquals("list.tooMany", e.getExceptionDetails().getErrorCode());
      // The arguments are the maximum as text, the list name and the info's string form.
      assertEquals(Arrays.asList(new Object[] { "4", "people", info.toString() }), Arrays.asList(e.getExceptionDetails().getArguments()));
    }
    assertEquals("sessions released", open, openSessions());
    info.getFilters().put("types", new String[] { "A" });
    try {
      // A sort column containing a semicolon is refused with an IllegalArgumentException wrapped
      // under the cannot_get_list code shown.
      list(adapter, info(new String[] { "sortColumn", "name;drop" }, info));
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("net.opentrends.openframe.services.web.lists.cannot_get_list", e.getExceptionDetails().getErrorCode());
      assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
    try {
      // An HQL error on an unknown entity comes out as a DataAccessException, not a
      // WebListsServiceException.
      list(Person.adapter("select p from Nobody p"), new ValueListInfo());
      fail();
    } catch (DataAccessException expected) {
    }
  }

  @Test
  public void hibernateFieldPaging() {
    Hibernate30AdapterForFieldPaging adapter = Person.adapter(ALL);
    // Paging by type makes each page one type group in order A, B, C. Page 2 is the B group (n2,
    // n5), and there are 3 pages, one per distinct type.
    adapter.setPagingField("type");
    ExtendedValueListInfo info = (ExtendedValueListInfo) info(new String[] { "pagingPage", "2" }, new ExtendedValueListInfo());
    ValueList list = list(adapter, info);
    assertEquals("[n2, n5]", Person.names(list.getList()));
    assertEquals("type", info.getPagingFieldName());
    assertEquals("B", info.getPagingFieldValue());
    assertEquals(7, info.getTotalNumberOfEntries());
    assertEquals(3, info.getTotalNumberOfPages());
    assertEquals(3, info.getPagingNumberPer());
    info = new ExtendedValueListInfo();
    info.setGetAllResults(true);
    // With getAllResults every row is returned grouped by type and then by id, and the group sizes
    // 4, 2 and 1 are recorded per page.
    assertEquals("[n1, n3, n6, n7, n2, n5, n4]", Person.names(list(adapter, info).getList()));
    assertEquals("[4, 2, 1]", info.getEntriesPerPage().toString());
    assertEquals("All", info.getPagingFieldValue());
    // a page past the last group gives an empty list
    info = (ExtendedValueListInfo) info(new String[] { "pagingPage", "5" }, new ExtendedValueListInfo());
    assertTrue(list(adapter, info).getList().isEmpty());
  }

  @Test
  public void hibernateAdapterWithAcls() {
    long open = openSessions();
    Hibernate30AdapterWithACLs adapter = new Hibernate30AdapterWithACLs();
    adapter.setSessionFactory(Person.sessionFactory());
    adapter.setLogService(new LoggingService());
    adapter.setHql(ALL);
    adapter.setDefaultSortColumn("id");
    adapter.setDefaultSortDirection("desc");
    adapter.setDefaultNumberPerPage(3);
    // loads every row with the total, whatever the page size
    ValueList list = adapter.getValueList("people", info(new String[] { "pagingPage", "2" }, new ValueListInfo()));
    assertEquals("[n7, n6, n5, n4, n3, n2, n1]", Person.names(list.getList()));
    assertEquals(7, list.getValueListInfo().getTotalNumberOfEntries());
    assertEquals(3, list.getValueListInfo().getPagingNumberPer());
    adapter.setAdapterType(ValueListAdapter.DO_PAGE);
    // Through the handler with DO_PAGE, page 3 of the 7 descending rows holds only id 1.
    list = list(adapter, info(new String[] { "pagingPage", "3" }, new ValueListInfo()));
    assertEquals("[n1]", Person.names(list.getList()));
    try {
      // A sort column starting with a digit is refused with this adapter's cannot_get_list code.
      list(adapter, info(new String[] { "sortColumn", "1x" }, new ValueListInfo()));
      fail();
    } catch (WebListsServiceException e) {
      assertEquals("net.gencat.ctti.canigo.services.web.lists.cannot_get_list", e.getExceptionDetails().getErrorCode());
    }
    adapter.setHql("select p from Nobody p");
    try {
      list(adapter, new ValueListInfo());
      fail();
    } catch (DataAccessException expected) {
    }
    assertEquals("sessions released", open, openSessions());
  }

  /**
   * Calls Person.sessionFactory() for its side effect: the first call creates the PERSON table and
   * its rows, which the DataSource alone would not find.
   */
  private static WrapperAdapterForFieldPaging jdbcAdapter(String sql) {
    WrapperAdapterForFieldPaging adapter = new WrapperAdapterForFieldPaging();
    Person.sessionFactory();
    adapter.setDataSource(Person.dataSource());
    adapter.setSql(sql);
    adapter.setLogService(new LoggingService());
    adapter.setDefaultNumberPerPage(3);
    return adapter;
  }

  @Test
  public void jdbcWrapperAdapterPagesAndFieldPages() {
    // Types A and B match 6 of the 7 rows; page 2 at 3 per page holds ids 5, 6 and 7, and each row
    // is listed by its NAME column.
    WrapperAdapterForFieldPaging adapter = jdbcAdapter("select ID, NAME, PTYPE from PERSON where PTYPE in (:types) order by ID");
    adapter.setColumnName("NAME");
    Map filters = new HashMap();
    filters.put("types", new String[] { "A", "B" });
    filters.put("pagingPage", "2");
    ValueListInfo info = new ValueListInfo(filters);
    ValueList list = list(adapter, info);
    assertEquals("[n5, n6, n7]", list.getList().toString());
    assertEquals(6, list.getValueListInfo().getTotalNumberOfEntries());
    assertTrue(list.getValueListInfo() instanceof ExtendedValueListInfo);
    // The returned info is an ExtendedValueListInfo that uses the same filter map as the request's
    // info.
    assertSame(info.getFilters(), list.getValueListInfo().getFilters());

    adapter = jdbcAdapter("select ID, NAME, PTYPE from PERSON order by ID");
    adapter.setPagingField("type");
    adapter.setWrapResultSet(true);
    adapter.setObjectWrapper(Person.ROW);
    // The first call only produces a field-paging info for page 3, which the next call passes back
    // in.
    ExtendedValueListInfo fieldInfo = (ExtendedValueListInfo) list(adapter, info(new String[] { "pagingPage", "3" }, new ValueListInfo())).getValueListInfo();
    list = list(adapter, fieldInfo);
    assertEquals("[n4]", Person.names(list.getList()));
    // Page 3 of the type groups is C, whose only row is n4.
    assertEquals("C", fieldInfo.getPagingFieldValue());
    assertEquals(3, fieldInfo.getTotalNumberOfPages());
    assertEquals(7, fieldInfo.getTotalNumberOfEntries());

    // The request's sort orders the statement; a validator's refused rows are not paged or counted.
    adapter = jdbcAdapter("select ID, NAME, PTYPE from PERSON");
    adapter.setColumnName("NAME");
    info = info(new String[] { "sortColumn", "NAME", "sortDirection", "desc" }, new ValueListInfo());
    assertEquals("[n7, n6, n5]", list(adapter, info).getList().toString());
    adapter.set_validator(new ObjectValidator() {
      public void setValueListInfo(ValueListInfo info) {
      }

      public boolean isAcceptable(Object record) {
        try {
          return "A".equals(((ResultSet) record).getString("PTYPE"));
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }
    });
    // Only the 4 rows of type A pass the validator; in descending name order they are n7, n6, n3
    // and n1, so page 2 holds n1 alone.
    list = list(adapter, info(new String[] { "pagingPage", "2" }, info));
    assertEquals("[n1]", list.getList().toString());
    assertEquals(4, list.getValueListInfo().getTotalNumberOfEntries());

    try {
      // A statement on a missing table fails with a RuntimeException whose cause is the
      // SQLException.
      list(jdbcAdapter("select ID from NOBODY"), new ValueListInfo());
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof SQLException);
    }
    // A failure while the rows are read is reported, not turned into a missing list.
    adapter = jdbcAdapter("select ID from PERSON");
    adapter.setColumnName("NOPE");
    try {
      list(adapter, new ValueListInfo());
      fail();
    } catch (RuntimeException e) {
      // Reading the missing NOPE column fails while the rows are read, and the SQLException
      // arrives two levels down in the cause chain.
      assertTrue(e.getCause().getCause() instanceof SQLException);
    }
  }
}
