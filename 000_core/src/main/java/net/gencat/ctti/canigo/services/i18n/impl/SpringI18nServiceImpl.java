package net.gencat.ctti.canigo.services.i18n.impl;

import java.util.Locale;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException;

import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * I18nService over a Spring MessageSource. The current locale is the one Spring holds for the
 * running request (LocaleContextHolder, set by the DispatcherServlet or RequestContextFilter), or
 * the default locale when none is held.
 */
public class SpringI18nServiceImpl implements I18nService {

  private MessageSource messageSource;

  private Locale defaultLocale;

  public String getMessage(String key) {
    return getMessage(key, null);
  }

  public String getMessage(String key, Object[] args) {
    try {
      return messageSource.getMessage(key, args, getCurrentLocale());
    } catch (NoSuchMessageException e) {
      throw new I18nServiceException(e, new ExceptionDetails(I18nServiceException.class.getPackage().getName()
          + ".messageNotFound", new Object[] { key }, Layer.SERVICES));
    }
  }

  public Locale getCurrentLocale() {
    LocaleContext context = LocaleContextHolder.getLocaleContext();
    if (context != null && context.getLocale() != null) {
      return context.getLocale();
    }
    return getDefaultLocale();
  }

  /**
   * The configured default locale, or the JVM's when none is configured.
   */
  public Locale getDefaultLocale() {
    return defaultLocale != null ? defaultLocale : Locale.getDefault();
  }

  public void setDefaultLocale(Locale defaultLocale) {
    this.defaultLocale = defaultLocale;
  }

  public MessageSource getMessageSource() {
    return messageSource;
  }

  public void setMessageSource(MessageSource messageSource) {
    this.messageSource = messageSource;
  }
}
