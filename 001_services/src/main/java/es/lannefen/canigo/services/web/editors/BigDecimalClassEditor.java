package es.lannefen.canigo.services.web.editors;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gencat.ctti.canigo.services.i18n.I18nService;

import org.springframework.beans.propertyeditors.ClassEditor;
import org.springframework.util.NumberUtils;
import org.springframework.util.StringUtils;

/**
 * Property Editor que permite editar numeros BigDecimal introducidos por teclado
 * en un formulario específicando el número de decimales.
 * 
 * Tiene en cuenta el locale del usuario para examinar la entrada
 */
public class BigDecimalClassEditor extends ClassEditor {

	private I18nService i18nService;
	private String numDecimals;
	private String maxNumDecimals;
	
	/**
	 * Spanish/Catalan input mask: optional minus, 1 to 3 leading digits, optional "." thousands
	 * groups of exactly three digits, optional "," fraction. The "maxNumDecimals" placeholder is
	 * replaced when parsing. With "2", "1.234,56" matches but "1234,56" does not.
	 */
	private static final String MASK_LOCALE_EsEs_CaEs = "^-?\\d{1,3}((\\.\\d{3})+)?(,\\d{1,maxNumDecimals})?$";
	/**
	 * Default input mask: plain digits with "." as decimal separator and no grouping, so "1234.5"
	 * matches and "1,234.5" does not.
	 */
	private static final String MASK_LOCALE_DEFAULT = "^-?\\d+(\\.\\d{1,maxNumDecimals})?$";
	
	/**
	 * Devuelve el número fijo de decimales
	 * @return
	 */
	public String getNumDecimals() {
		return numDecimals;
	}

	/**
	 * Introduce en número fijo de decimales
	 * @param numDecimals
	 */
	public void setNumDecimals(String numDecimals) {
		this.numDecimals = numDecimals;
	}

	/**
	 * Devuelve el número máximo de decimales
	 * @return numero máximo de decimales
	 */
	public String getMaxNumDecimals() {
		// With no maximum set, the placeholder becomes empty and the quantifier reads {1,}, so any
		// number of decimals is accepted.
		if (maxNumDecimals != null){
			return maxNumDecimals;
		}else{
			return "";
		}
	}

	/**
	 * Introduce el número máximo de decimales
	 * @param maxNumDecimals
	 */
	public void setMaxNumDecimals(String maxNumDecimals) {
		this.maxNumDecimals = maxNumDecimals;
	}

	/**
	 * Devuelve el servicio de I18N
	 * @return servicio de I18N
	 */
	public I18nService getI18nService() {
		return i18nService;
	}

	/**
	 * Introduce el servicio de I18N
	 * @param service de I18N
	 */
	public void setI18nService(I18nService service) {
		i18nService = service;
	}
	
	/**
	 * Blank or whitespace-only text sets a null value. Text that fails the locale mask or the
	 * parse raises IllegalArgumentException.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || !StringUtils.hasText(text.trim())) {
			setValue(null);
		}else{
			try {
				// obtenemos el patrón de entrada de datos de números, según el locale
			    String mask = null;
			    // The default mask takes "." as decimal mark, so its text is read with English symbols.
			    Locale parseLocale = Locale.ENGLISH;
			    if ((this.getI18nService().getCurrentLocale().getLanguage().equals("e")) ||
			    		(this.getI18nService().getCurrentLocale().getLanguage().equals("es")) ||
			    		(this.getI18nService().getCurrentLocale().getLanguage().equals("ca"))){
			    	mask = MASK_LOCALE_EsEs_CaEs.replaceAll("maxNumDecimals", this.getMaxNumDecimals());
			    	parseLocale = this.getI18nService().getCurrentLocale();
			    }else{
			    	mask = MASK_LOCALE_DEFAULT.replaceAll("maxNumDecimals", this.getMaxNumDecimals());
			    }
			    
			    Pattern p = Pattern.compile(mask);
			    // Both masks are anchored with ^ and $, so find() must match the whole trimmed
			    // text.
			    Matcher m = p.matcher(text.trim());
			    boolean resultado = m.find();

			    if (!resultado) {
			        throw new Exception();
			    }

			    // Se obtiene la instancia del formateador de números según la máscara.
			    DecimalFormat wFormat = (DecimalFormat)DecimalFormat.getNumberInstance(parseLocale);

			    // Se convierte el texto introducido a número
				setValue(NumberUtils.parseNumber(text, BigDecimal.class, wFormat));
			    
			} catch (Exception e) {
				// Mask mismatches and parse errors all end here as one IllegalArgumentException,
				// without message or cause.
				throw new IllegalArgumentException();
			}
			
	  	}
	}

	/**
	 * Devuelve un string formateado y traducido a partir de un
	 * objeto BigDecimal
	 */
	public String getAsText() {
		BigDecimal value = (BigDecimal) this.getValue();

		if (value == null) return "";
		
	    NumberFormat nf = java.text.NumberFormat.getNumberInstance(this.getI18nService().getCurrentLocale());
	    // numDecimals must hold an integer string or parseInt throws. Equal minimum and maximum
	    // fix the decimals shown: with "2" and an "es" locale, 1234.5 is shown as "1.234,50".
	    nf.setMinimumFractionDigits(Integer.parseInt(this.getNumDecimals()));	// Establecemos el número de decimales de visualización
	    nf.setMaximumFractionDigits(Integer.parseInt(this.getNumDecimals()));	// Establecemos el número de decimales de visualización

	    if (nf != null){
		    return nf.format(value);
	    }else{
	    	return "";
	    }
	}
}
