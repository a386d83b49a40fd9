package es.lannefen.canigo.services.web.spring.util;

import java.math.BigDecimal;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;

public class Initializer {

	private LoggingService logService;

	/**
	 * Constructor de la clase. Realiza la inicialización de
	 * SpringBindingActionForm.
	 * 
	 * @param logService servicio de logging
	 */
	public Initializer(LoggingService logService) {
		this.logService = logService;
		// init() runs inside the constructor, so the converter is registered as soon as the bean
		// is built. The logService passed in must already be usable here.
		init();
	}

	/**
	 * Instancia SpringBindingActionForm y registra en ConvertUtils un
	 * conversor de BigDecimal con valor por defecto null.
	 */
	private void init() {
		// The form instance only appears in the debug message. Creating it loads its class before
		// the BigDecimal converter is registered below.
		SpringBindingActionForm formulario = new SpringBindingActionForm();
		logService.getLog(this.getClass()).debug(
				new StringBuilder("Loading SpringBindingActionForm BeanUtils...").append(formulario).toString());
		// This registration is global in ConvertUtils and replaces any BigDecimal converter. With
		// a null default, a value that cannot be converted becomes null instead of throwing.
		ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
	}

	/**
	 * Obtiene el servicio de log.
	 * 
	 * @return logService
	 */
	public LoggingService getLogService() {
		return logService;
	}

	/**
	 * Establece el servicio de log.
	 * 
	 * @param logService
	 *            Log Service
	 */
	public void setLogService(LoggingService logService) {
		this.logService = logService;
	}

}
