package es.lannefen.canigo.services.web.converter.helper;

import es.lannefen.canigo.services.web.converter.ConverterHelper;
import es.lannefen.canigo.services.web.converter.ModelViewConverter;

import java.util.Map;

import org.apache.commons.beanutils.ConversionException;

/**
 * Clase que almacena y busca conversores entre entity y VO.
 * 
 */
public class ModelViewConverterHelper extends ConverterHelper {

	/**
	 * Convertidor entre el dao y el vo, basado en el tipo del VO
	 * para buscarlo en el helper.
	 * 
	 * @param dao objeto origen
	 * @param vo objeto destino
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertEntityToVO(final Object dao, final Object vo) throws ConversionException {
		// Buscamos el converter para el vo
		ModelViewConverter converter = (ModelViewConverter) lookup(vo.getClass());
		// Si lo encontramos...
		if (converter != null) {
			// ...lo usamos
			converter.convertEntityToVO(dao, vo);
		} else {
			// Si no lo encontramos, buscamos el converter para el dao
			converter = (ModelViewConverter) lookup(dao.getClass());
			// Si lo encontramos...
			if (converter != null) {
				// ...lo usamos
				converter.convertEntityToVO(dao, vo);
			}
		}
	}

	/**
	 * Convertidor entre el vo y el dao, basado en el tipo del DAO
	 * para buscarlo en el helper
	 * 
	 * @param vo objeto origen
	 * @param dao objeto destino
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertVOToEntity(final Object vo, final Object dao) throws ConversionException {
		// Buscamos el converter para el dao
		ModelViewConverter converter = (ModelViewConverter) lookup(dao.getClass());
		// Si lo encontramos...
		if (converter != null) {
			// ...lo usamos
			converter.convertVOToEntity(vo, dao);
		} else {
			// Si no lo encontramos, buscamos el converter para el vo
			converter = (ModelViewConverter) lookup(vo.getClass());
			// Si lo encontramos...
			if (converter != null) {
				// ...lo usamos
				converter.convertVOToEntity(vo, dao);
			}
		}
	}

	/**
	 * Establece el mapa de conversores.
	 * 
	 * @param converters conversores indexados por el nombre de la clase
	 */
	public void setConverters(Map converters) {
		// Each value must implement ModelViewConverter, because both conversions cast whatever
		// lookup returns. Any other BaseConverter under a matching key fails with
		// ClassCastException. Both methods look up the destination's class first and fall back to
		// the source's class. If neither is registered, the destination is left unchanged.
		super.converters = converters;
	}

}
