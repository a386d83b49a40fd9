/*
 * Makes Spring's protected bundle lookup public, so callers outside the class hierarchy can fetch
 * the resource bundle for a basename and locale.
 */
package es.lannefen.canigo.services.web.utils;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Utils ResourceBundleMessageSource.
 */
public class ResourceBundleMessageSourceUtil extends ResourceBundleMessageSource {

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.springframework.context.support.ResourceBundleMessageSource#getResourceBundle
	 * (java.lang.String, java.util.Locale)
	 */
	@Override
	public ResourceBundle getResourceBundle(String basename, Locale locale) {
		return super.getResourceBundle(basename, locale);
	}

}
