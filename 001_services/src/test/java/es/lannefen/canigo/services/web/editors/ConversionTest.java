/*
 * Checks the BigDecimal property editors, the Initializer's commons-beanutils converter and the
 * two converter helpers. Editor tests choose the locale through LocaleContextHolder and configure
 * the editors through bean properties. The After method resets both the locale and the beanutils
 * converters, which are static, so no test sees state left by another.
 */
package es.lannefen.canigo.services.web.editors;

import static org.junit.Assert.*;

import es.lannefen.canigo.services.web.converter.*;
import es.lannefen.canigo.services.web.converter.helper.*;
import es.lannefen.canigo.services.web.spring.util.Initializer;

import java.beans.PropertyEditor;
import java.math.BigDecimal;
import java.util.*;

import net.gencat.ctti.canigo.services.i18n.impl.SpringI18nServiceImpl;
import net.gencat.ctti.canigo.services.logging.LoggingService;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtils;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.*;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;

/** S8: BigDecimal editors, Initializer, converter helpers. */
public class ConversionTest {

  /**
   * Target bean with one BigDecimal property, used both for Spring binding and for
   * commons-beanutils population.
   */
  public static class Form {
    private BigDecimal amount;
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
  }

  @After
  public void tearDown() {
    LocaleContextHolder.resetLocaleContext();
    ConvertUtils.deregister();
  }

  /**
   * Binds the amount parameter of a mock request through the editor registered for BigDecimal;
   * conversion failures show up as field errors in the returned result rather than as exceptions.
   */
  private static BindingResult bind(PropertyEditor editor, Form form, String amount) {
    ServletRequestDataBinder binder = new ServletRequestDataBinder(form, "form");
    binder.registerCustomEditor(BigDecimal.class, editor);
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addParameter("amount", amount);
    binder.bind(request);
    return binder.getBindingResult();
  }

  @Test
  public void bindsBigDecimalInUserLocale() {
    BigDecimalEditor editor = new BigDecimalEditor();
    editor.setI18nService(new SpringI18nServiceImpl());
    editor.setNumDecimals("2");
    LocaleContextHolder.setLocale(new Locale("ca", "ES"));
    Form form = new Form();
    // In Catalan a dot groups thousands and a comma marks decimals, so "-1.234,5" becomes -1234.5
    // and is shown with two decimals as "-1.234,50".
    BindingResult ok = bind(editor, form, "-1.234,5");
    assertFalse(ok.hasErrors());
    assertEquals(new BigDecimal("-1234.5"), form.getAmount());
    assertEquals("-1.234,50", ok.getFieldValue("amount"));
    BindingResult bad = bind(editor, new Form(), "12x");
    // Text the editor cannot parse becomes a typeMismatch field error instead of an exception.
    assertEquals("typeMismatch", bad.getFieldError("amount").getCode());
  }

  /** Same rules in both editors: locale mask, max decimals, blank text, display decimals. */
  @Test
  public void editorsApplyLocaleMaskAndDecimals() {
    PropertyEditor[] editors = { new BigDecimalClassEditor(), new BigDecimalEditor() };
    for (int i = 0; i < editors.length; i++) {
      PropertyEditor e = editors[i];
      // Configured by property name, so one loop covers both editor classes.
      BeanWrapper config = new BeanWrapperImpl(e);
      config.setPropertyValue("i18nService", new SpringI18nServiceImpl());
      config.setPropertyValue("numDecimals", "1");
      config.setPropertyValue("maxNumDecimals", "2");
      LocaleContextHolder.setLocale(new Locale("es", "ES"));
      // Surrounding blanks are ignored; the value keeps both decimals (the maximum is 2), while
      // getAsText shows one decimal, rounding .67 up to .7.
      e.setAsText(" 12.345,67 ");
      assertEquals(new BigDecimal("12345.67"), e.getValue());
      assertEquals("12.345,7", e.getAsText());
      // "1.23,4" has a badly sized thousands group, and "1,234" has three decimals, over the
      // maximum of two.
      assertRejected(e, "1.23,4");
      assertRejected(e, "1,234");
      LocaleContextHolder.setLocale(Locale.UK);
      e.setAsText("1234.56");
      assertEquals(new BigDecimal("1234.56"), e.getValue());
      assertEquals("1,234.6", e.getAsText());
      // In the UK locale "1.234" has three decimals, over the maximum of two, so it is rejected.
      assertRejected(e, "1.234");
      // The default mask's dot is the decimal mark in any other language too.
      LocaleContextHolder.setLocale(Locale.GERMANY);
      e.setAsText("1234.5");
      assertEquals(new BigDecimal("1234.5"), e.getValue());
      // Blank text yields null, and a null value is shown as the empty string.
      e.setAsText("  ");
      assertNull(e.getValue());
      assertEquals("", e.getAsText());
    }
  }

  private static void assertRejected(PropertyEditor e, String text) {
    try {
      e.setAsText(text);
      fail(text);
    } catch (IllegalArgumentException expected) {
    }
  }

  /** Initializer makes Struts-style population turn bad BigDecimal text into null. */
  @Test
  public void initializerRegistersLenientBigDecimalConverter() throws Exception {
    // Deregistering restores the default converters, so the first populate with "abc" throws
    // ConversionException.
    ConvertUtils.deregister();
    Form form = new Form();
    try {
      BeanUtils.populate(form, Collections.singletonMap("amount", "abc"));
      fail();
    } catch (ConversionException expected) {
    }
    // Constructing the Initializer registers its converter as a side effect; the instance itself
    // is discarded.
    new Initializer(new LoggingService());
    BeanUtils.populate(form, Collections.singletonMap("amount", "abc"));
    // From here on, bad text sets null instead of throwing, while valid text still converts.
    assertNull(form.getAmount());
    BeanUtils.populate(form, Collections.singletonMap("amount", "7.25"));
    assertEquals(new BigDecimal("7.25"), form.getAmount());
  }

  /** Lookup by exact class name, destination first, then source; none leaves the objects alone. */
  @Test
  public void converterHelpersPickConverterByClass() {
    // Records each converter call as "name:source>target", which shows which converter ran and in
    // which direction.
    final List calls = new ArrayList();
    ModelViewConverterHelper mv = new ModelViewConverterHelper();
    mv.setConverters(new HashMap());
    mv.register(StringBuffer.class, recorder("vo", calls));
    mv.register(String.class, recorder("entity", calls));
    StringBuffer vo = new StringBuffer("V");
    // The destination vo is a StringBuffer, so the first call records "vo:E>V"; in the second the
    // destination is a String, which picks "entity" and records "entity:V>E".
    mv.convertEntityToVO("E", vo);
    mv.convertVOToEntity(vo, "E");
    mv.deregister(String.class);
    // With String deregistered, the lookup falls back to the source's class, StringBuffer, and
    // records "vo:V>E".
    mv.convertVOToEntity(vo, "E");
    mv.deregister(StringBuffer.class);
    mv.register(CharSequence.class, recorder("super", calls));
    // CharSequence matches neither String nor StringBuffer exactly, so nothing is recorded.
    mv.convertEntityToVO("E", vo);
    assertEquals(Arrays.asList("vo:E>V", "entity:V>E", "vo:V>E"), calls);

    EntityConverterHelper ec = new EntityConverterHelper();
    ec.setConverters(new HashMap());
    ec.register(String.class, new EntityConverter() {
      public void convertToEntity(Object javabean, Object entity) {
        calls.add("bean:" + javabean + ">" + entity);
      }
    });
    // Destination "E" is a String and matches, recording "bean:V>E"; the next call falls back to
    // its String source for "bean:B>V"; with StringBuffer on both sides nothing is recorded.
    ec.convertToEntity(vo, "E");
    ec.convertToEntity("B", vo);
    ec.convertToEntity(vo, vo);
    // subList skips the three calls recorded by the model-view helper.
    assertEquals("[bean:V>E, bean:B>V]", calls.subList(3, calls.size()).toString());
  }

  private static ModelViewConverter recorder(final String name, final List calls) {
    return new ModelViewConverter() {
      public void convertEntityToVO(Object entity, Object vo) {
        calls.add(name + ":" + entity + ">" + vo);
      }
      public void convertVOToEntity(Object vo, Object entity) {
        calls.add(name + ":" + vo + ">" + entity);
      }
    };
  }
}
