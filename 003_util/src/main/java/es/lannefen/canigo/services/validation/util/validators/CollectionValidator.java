package es.lannefen.canigo.services.validation.util.validators;

import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.validator.Field;

/**
 * 
 * Classe que implementa la validacio dels objectes de tipus collection
 * 
 * 
 */
public class CollectionValidator {

	/**
	 * log
	 */
	private static Log log = LogFactory.getLog(CollectionValidator.class);

	/**
	 * Valida que una coleccio no estigui buida
	 * 
	 * @param bean
	 * @param field
	 * @return
	 */
	public static boolean validateNotEmpty(Object bean, Field field) {
		Collection col = null;
		try {
			// A property that is not a Collection fails the cast. It is logged and then treated
			// like a null value.
			col = (Collection) PropertyUtils.getProperty(bean, field.getProperty());
		} catch (Exception ex) {
			log.error("Could not get property: " + field.getProperty(), ex);
		}
		// Both a null collection and an empty collection fail.
		return (col != null && col.isEmpty() == false);
	}
}
