package net.gencat.ctti.canigo.services.i18n;

import java.util.Locale;

/**
 * Resolves message keys in the current user's locale.
 */
public interface I18nService {

  /**
   * @throws net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException when the key has no
   *           message
   */
  String getMessage(String key);

  /**
   * @throws net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException when the key has no
   *           message
   */
  String getMessage(String key, Object[] args);

  Locale getCurrentLocale();
}
