// Stand-in for ValueList (net.mlw.vlh), which no registry serves; a real deployment uses the real jar.
package net.mlw.vlh.web;

import java.util.HashMap;
import java.util.Map;

import net.mlw.vlh.web.tag.support.CellInterceptor;
import net.mlw.vlh.web.tag.support.DisplayHelper;
import net.mlw.vlh.web.tag.support.DisplayProvider;
import net.mlw.vlh.web.tag.support.HtmlDisplayProvider;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

/**
 * Look and services of the list tags: display providers by name, locale resolver, message source
 * (the application context when not set), display helper, cell interceptor, style prefix and the
 * text shown for null values.
 */
public class ValueListConfigBean implements ApplicationContextAware {

  /** Provider used when none is configured. */
  public static final DisplayProvider DEFAULT_DISPLAY_PROVIDER = new HtmlDisplayProvider();

  private Map displayProviders = new HashMap();

  private LocaleResolver localeResolver = new AcceptHeaderLocaleResolver();

  private MessageSource messageSource;

  private DisplayHelper displayHelper = new DisplayHelper();

  private CellInterceptor cellInterceptor;

  private String stylePrefix = "";

  private String nullToken = "";

  private ApplicationContext applicationContext;

  /**
   * @param name the provider's name ("html", "excel", ...)
   * @return the provider, or null if none has that name. A value configured as a String is the
   *         name of a bean fetched on every call, so a prototype bean gives each table a new
   *         provider (the export providers collect one table's cells).
   */
  public DisplayProvider getDisplayProvider(String name) {
    Object provider = displayProviders.get(name);
    if (provider instanceof String && applicationContext != null) {
      return (DisplayProvider) applicationContext.getBean((String) provider);
    }
    return (DisplayProvider) provider;
  }

  /** @param displayProviders name to DisplayProvider, or to the name of a DisplayProvider bean */
  public void setDisplayProviders(Map displayProviders) {
    this.displayProviders = displayProviders;
  }

  public LocaleResolver getLocaleResolver() {
    return localeResolver;
  }

  public void setLocaleResolver(LocaleResolver localeResolver) {
    this.localeResolver = localeResolver;
  }

  public MessageSource getMessageSource() {
    if (messageSource != null) {
      return messageSource;
    }
    return applicationContext != null ? (MessageSource) applicationContext : new StaticMessageSource();
  }

  public void setMessageSource(MessageSource messageSource) {
    this.messageSource = messageSource;
  }

  public DisplayHelper getDisplayHelper() {
    return displayHelper;
  }

  public void setDisplayHelper(DisplayHelper displayHelper) {
    this.displayHelper = displayHelper;
  }

  /** @return the interceptor that may hide grouped cells, or null */
  public CellInterceptor getCellInterceptor() {
    return cellInterceptor;
  }

  public void setCellInterceptor(CellInterceptor cellInterceptor) {
    this.cellInterceptor = cellInterceptor;
  }

  /** @return prefix of the CSS classes the tags write (default empty) */
  public String getStylePrefix() {
    return stylePrefix;
  }

  public void setStylePrefix(String stylePrefix) {
    this.stylePrefix = stylePrefix;
  }

  /** @return text of a cell whose value is null (default empty) */
  public String getNullToken() {
    return nullToken;
  }

  public void setNullToken(String nullToken) {
    this.nullToken = nullToken;
  }

  public void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }
}
