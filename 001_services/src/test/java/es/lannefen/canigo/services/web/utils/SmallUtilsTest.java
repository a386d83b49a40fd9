/*
 * Checks small web helpers one at a time, each on objects the test builds itself. The helpers are
 * JspUtil writing script and style tags under the context path, ListStringComparator ordering
 * strings without regard to case or accents, and DynaList filling null slots. The test also covers
 * NullUtils defaults, BeanUtils handing out separate beans, bundle lookup through
 * ResourceBundleMessageSourceUtil, and the equality, emptiness and negation testers.
 */
package es.lannefen.canigo.services.web.utils;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.web.editors.ConversionTest;
import es.lannefen.canigo.services.web.lists.DynaList;
import es.lannefen.canigo.services.web.taglib.config.tester.*;

import java.math.BigDecimal;
import java.util.*;

import org.apache.commons.beanutils.converters.IntegerConverter;
import org.junit.Test;
import org.springframework.mock.web.*;

/** S14: small utilities and the config testers. */
public class SmallUtilsTest {

  @Test
  public void jspUtilWritesScriptAndStyleUnderContextPath() throws Exception {
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.setContextPath("/app");
    MockHttpServletResponse response = new MockHttpServletResponse();
    MockPageContext pageContext = new MockPageContext(new MockServletContext(), request, response);
    // Scripts go under /scripts and styles under /css, both prefixed with the context path, and
    // each tag is followed by a newline.
    JspUtil.addScript(pageContext, "/menu.js");
    JspUtil.addStyle(pageContext, "/main.css");
    // The page writer buffers, so without this flush the response would still be empty.
    pageContext.getOut().flush();
    assertEquals("<script src=\"/app/scripts/menu.js\" type=\"text/javascript\"></script>\n"
        + "<link href=\"/app/css/main.css\" rel=\"stylesheet\" type=\"text/css\" />\n", response.getContentAsString());
  }

  @Test
  public void listStringComparatorIgnoresCaseAndAccents() throws Exception {
    List in = Arrays.asList(new String[] { "pera", "\u00c0pat", "Poma", "apat" });
    assertEquals("[\u00c0pat, apat, pera, Poma]", ListStringComparator.orderListString(in, true).toString());
    assertEquals("[\u00c0pat, pera, Poma]", ListStringComparator.orderListString(in, false).toString());
    // An empty input list gives null, not an empty list.
    assertNull(ListStringComparator.orderListString(new ArrayList(), true));
    // A pair whose second element is not a String compares as equal.
    assertEquals(0, new ListStringComparator().compare("a", new Integer(1)));
  }

  /** An iterator locks null slots against filling until it ends, or is dropped before its end. */
  @Test
  public void dynaListFillsNullSlotsWhenNoIteratorIsOpen() {
    // The list creates StringBuffer elements to fill slots, starts with "a", and the add(null)
    // below leaves a null slot at index 1.
    DynaList list = new DynaList(StringBuffer.class, Arrays.asList(new Object[] { "a" }));
    list.add(null);
    Iterator open = list.iterator();
    // While an iterator is still reachable, get returns the null slot unchanged.
    assertNull(list.get(1));
    open = null;
    Object filled = null;
    // Garbage collection is not guaranteed on request, so the loop retries up to 50 times until
    // the dropped iterator is collected and get fills the slot.
    for (int i = 0; i < 50 && filled == null; i++) {
      System.gc();
      filled = list.get(1);
    }
    assertTrue(filled instanceof StringBuffer);
    // The slot is filled in place, so the size stays 2 instead of growing.
    assertEquals(2, list.size());
  }

  @Test
  public void nullUtilsFallBack() {
    // The one-argument nvl turns a null Double or BigDecimal into zero, and BigDecimal's equals
    // also compares scale, so the result matches new BigDecimal(0). A non-null value comes back as
    // it is.
    assertEquals(new Double(0), NullUtils.nvl((Double) null));
    assertEquals(new BigDecimal(0), NullUtils.nvl((BigDecimal) null));
    assertEquals(new Integer(5), NullUtils.nvl(null, new Integer(5)));
    assertEquals(new Integer(3), NullUtils.nvl(new Integer(3)));
  }

  /** Each BeanUtilsBean has its own converters, apart from the global ones. */
  @Test
  public void beanUtilsHandsOutIndependentBeans() throws Exception {
    // Each call returns a new bean, which the assertNotSame below checks.
    net.gencat.ctti.canigo.core.util.beanutils.BeanUtilsBean first = BeanUtils.getBeanUtilsBean();
    assertNotSame(first, BeanUtils.getBeanUtilsBean());
    // Once this converter is registered, "x" converts to -1 on this bean, while a fresh bean still
    // gives 0, so the two beans do not share converters.
    first.getConvertUtils().register(new IntegerConverter(new Integer(-1)), Integer.class);
    assertEquals(new Integer(-1), first.getConvertUtils().convert("x", Integer.class));
    assertEquals(new Integer(0), BeanUtils.getBeanUtilsBean().getConvertUtils().convert("x", Integer.class));
    ConversionTest.Form form = new ConversionTest.Form();
    // setProperty converts the text into the form's BigDecimal amount and keeps its scale of two.
    first.setProperty(form, "amount", "1.50");
    assertEquals(new BigDecimal("1.50"), form.getAmount());
  }

  @Test
  public void resourceBundleMessageSourceUtilExposesBundles() {
    ResourceBundleMessageSourceUtil source = new ResourceBundleMessageSourceUtil();
    assertEquals("Blau", source.getResourceBundle("options.colors", new Locale("ca")).getString("2"));
    // A bundle that does not exist gives null instead of throwing.
    assertNull(source.getResourceBundle("options.none", Locale.ENGLISH));
  }

  @Test
  public void testersCheckEqualityEmptinessAndNegation() {
    Tester equals = new EqualsTester();
    assertTrue(equals.execute(null, null) && equals.execute("a", "a"));
    // EqualsTester treats two nulls as equal, and a null against a non-null as unequal in either
    // order.
    assertFalse(equals.execute(null, "a") || equals.execute("a", null) || equals.execute("a", "b"));
    Tester empty = new EmptyTester();
    // EmptyTester ignores its second argument. Null, "", Boolean.FALSE and an empty collection
    // count as empty, while " " (not trimmed), TRUE, a non-empty collection and the Integer 0 do
    // not.
    assertTrue(empty.execute(null, "x") && empty.execute("", null) && empty.execute(Boolean.FALSE, null)
        && empty.execute(new ArrayList(), null));
    assertFalse(empty.execute(" ", null) || empty.execute(Boolean.TRUE, null)
        || empty.execute(Collections.singleton("a"), null) || empty.execute(new Integer(0), null));
    assertFalse(new NotTester(equals).execute("a", "a"));
    assertTrue(new NotTester(empty).execute("a", null));
    try {
      // A NotTester with no tester to negate throws IllegalStateException when executed.
      new NotTester().execute("a", "a");
      fail();
    } catch (IllegalStateException expected) {
    }
  }
}
