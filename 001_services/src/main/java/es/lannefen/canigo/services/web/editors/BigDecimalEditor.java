package es.lannefen.canigo.services.web.editors;

import java.beans.PropertyEditorSupport;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gencat.ctti.canigo.services.i18n.I18nService;

import org.springframework.util.NumberUtils;
import org.springframework.util.StringUtils;

/**
 * Editor para BigDecimal
 * 
 */
public class BigDecimalEditor extends PropertyEditorSupport {

	/** Gestor de i18n */
	private I18nService i18nService;

	/** Numero de decimales que se muestran en visualizacion */
	private String numDecimals;

	/** Numero maximo de decimales permitidos */
	private String maxNumDecimals;

	/** Mascara para el locale es_ES ó ca_ES */
	private static final String MASK_LOCALE_EsEs_CaEs = "^-?\\d{1,3}((\\.\\d{3})+)?(,\\d{1,maxNumDecimals})?$";

	/** Mascara para el locale por defecto **/
	private static final String MASK_LOCALE_DEFAULT = "^-?\\d+(\\.\\d{1,maxNumDecimals})?$";

	public BigDecimalEditor() {
		super();
	}

	public String getNumDecimals() {
		return numDecimals;
	}

	public void setNumDecimals(String numDecimals) {
		this.numDecimals = numDecimals;
	}

	public String getMaxNumDecimals() {
		if (maxNumDecimals != null) {
			return maxNumDecimals;
		}
		// An unset maximum empties the placeholder, giving "\d{1,}", so any number of decimals is
		// accepted.
		return "";
	}

	public void setMaxNumDecimals(String maxNumDecimals) {
		this.maxNumDecimals = maxNumDecimals;
	}

	public I18nService getI18nService() {
		return i18nService;
	}

	public void setI18nService(I18nService manager) {
		this.i18nService = manager;
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || !StringUtils.hasText(text.trim())) {
			setValue(null);
		} else {
			try {
				String mask;
				// The default mask takes "." as decimal mark, so its text is read with English
				// symbols.
				Locale parseLocale = Locale.ENGLISH;
				// Spanish and Catalan expect dot thousands groups of three and a comma decimal
				// mark, e.g. "-1.234,56". Other languages take plain digits with an optional dot
				// decimal mark, e.g. "1234.56".
				if (getI18nService().getCurrentLocale().getLanguage().equals("e") || getI18nService().getCurrentLocale().getLanguage().equals("es") || getI18nService().getCurrentLocale().getLanguage().equals("ca")) {
					mask = MASK_LOCALE_EsEs_CaEs.replaceAll("maxNumDecimals", getMaxNumDecimals());
					parseLocale = getI18nService().getCurrentLocale();
				} else {
					mask = MASK_LOCALE_DEFAULT.replaceAll("maxNumDecimals", getMaxNumDecimals());
				}
				Pattern p = Pattern.compile(mask);
				Matcher m = p.matcher(text.trim());
				// The ^ and $ anchors make find require the whole trimmed text to match.
				boolean resultado = m.find();
				if (!resultado) {
					throw new Exception();
				}

				DecimalFormat wFormat = (DecimalFormat) DecimalFormat.getNumberInstance(parseLocale);
				// Convertimos lo recibido a un objeto Number segun el formato definido
				Number number = NumberUtils.parseNumber(text, BigDecimal.class, wFormat);
				// Setear el resultado
				setValue(number);

			} catch (Exception e) {
				// Mask mismatches and parse failures both surface as a bare
				// IllegalArgumentException with no message or cause.
				throw new IllegalArgumentException();
			}
		}
	}

	public String getAsText() {
		BigDecimal value = (BigDecimal) getValue();
		if (value == null) {
			return "";
		}
		NumberFormat nf = NumberFormat.getNumberInstance(getI18nService().getCurrentLocale());
		// numDecimals must hold an integer string, or parseInt throws. With "2" in Spanish, 1234.5
		// shows as "1.234,50".
		nf.setMinimumFractionDigits(Integer.parseInt(getNumDecimals()));
		nf.setMaximumFractionDigits(Integer.parseInt(getNumDecimals()));
		return nf.format(value);
	}

}
