/*
 * Converts between text and Date in the current locale, which comes from the I18nService or, when
 * none is set, from the JVM default. Each conversion builds a fresh non-lenient DateFormat from
 * the locale's configured pattern or its short date style, so the format follows locale changes
 * between calls.
 */
package net.gencat.ctti.canigo.services.i18n.spring.beans.propertyeditors;

import java.beans.PropertyEditorSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import net.gencat.ctti.canigo.services.i18n.I18nService;

import org.springframework.util.StringUtils;

/**
 * Date editor whose pattern follows the current locale: localeDatePatternsMap maps a locale string
 * ("ca_ES", "es_ES", ...) to a SimpleDateFormat pattern. A locale with no pattern uses its short
 * date format. Blank text gives null.
 */
public class CustomDateEditor extends PropertyEditorSupport {

  private Map localeDatePatternsMap;

  private I18nService i18nService;

  public void setAsText(String text) throws IllegalArgumentException {
    if (!StringUtils.hasText(text)) {
      setValue(null);
    } else {
      try {
        // Surrounding whitespace is trimmed first. Because the format is non-lenient, an
        // impossible day such as 31 in a 30-day month is rejected instead of rolling over into the
        // next month.
        setValue(getDateFormat().parse(text.trim()));
      } catch (ParseException e) {
        throw new IllegalArgumentException("Could not parse date: " + e.getMessage());
      }
    }
  }

  public String getAsText() {
    Date value = (Date) getValue();
    return value != null ? getDateFormat().format(value) : "";
  }

  private DateFormat getDateFormat() {
    Locale locale = i18nService != null ? i18nService.getCurrentLocale() : Locale.getDefault();
    // The key is Locale.toString(), so a locale with language ca and country ES looks up "ca_ES",
    // while a language-only locale looks up just "ca".
    String pattern = localeDatePatternsMap != null ? (String) localeDatePatternsMap.get(locale.toString()) : null;
    DateFormat format = pattern != null ? new SimpleDateFormat(pattern, locale) : DateFormat.getDateInstance(DateFormat.SHORT, locale);
    format.setLenient(false);
    return format;
  }

  public Map getLocaleDatePatternsMap() {
    return localeDatePatternsMap;
  }

  public void setLocaleDatePatternsMap(Map localeDatePatternsMap) {
    this.localeDatePatternsMap = localeDatePatternsMap;
  }

  public void setI18nService(I18nService i18nService) {
    this.i18nService = i18nService;
  }
}
