package es.lannefen.canigo.services.web.converter.helper;

import es.lannefen.canigo.services.web.converter.ConverterHelper;
import es.lannefen.canigo.services.web.converter.EntityConverter;

import java.util.Map;

import org.apache.commons.beanutils.ConversionException;

/**
 * Clase que almacena y busca conversores entre entity y javabean generico.
 * 
 */
public class EntityConverterHelper extends ConverterHelper {

	/**
	 * Convertidor entre el entity y el javabean generico, basado en el tipo del 
	 * javabean para buscarlo en el helper.
	 * 
	 * @param javabean objeto generico
	 * @param entity objeto origen
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertToEntity(final Object javabean, final Object entity) throws ConversionException {
		// Buscamos el converter para el javabean
		EntityConverter converter = (EntityConverter) lookup(javabean.getClass());
		// Si lo encontramos...
		if (converter != null) {
			// ...lo usamos
			converter.convertToEntity(javabean, entity);
		} else {
			// Si no lo encontramos, buscamos el converter para el entity
			converter = (EntityConverter) lookup(entity.getClass());
			// Si lo encontramos...
			if (converter != null) {
				// ...lo usamos
				converter.convertToEntity(javabean, entity);
			}
		}
	}

	/**
	 * Establece el mapa de conversores.
	 * 
	 * @param converters conversores indexados por el nombre de la clase
	 */
	public void setConverters(Map converters) {
		// The given map becomes the registry itself. register and deregister change it directly,
		// and lookups expect its keys to be fully qualified class names. A null map makes every
		// later lookup, register or deregister throw NullPointerException.
		super.converters = converters;
	}

}
