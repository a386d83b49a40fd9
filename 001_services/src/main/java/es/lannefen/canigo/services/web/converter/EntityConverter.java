package es.lannefen.canigo.services.web.converter;

import org.apache.commons.beanutils.ConversionException;

/**
 * Converter entre entity y javabean generico.
 * 
 */
public interface EntityConverter extends BaseConverter {

	/**
	 * Converter del entity hacia el javabean generico
	 * 
	 * @param	javabean		javabean destino
	 * @param	entity			entity origen
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertToEntity(Object javabean, Object entity) throws ConversionException;
	
}
