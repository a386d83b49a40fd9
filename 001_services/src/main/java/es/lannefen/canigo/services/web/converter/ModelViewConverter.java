package es.lannefen.canigo.services.web.converter;

import org.apache.commons.beanutils.ConversionException;

/**
 * Converter entre entity y VO.
 * 
 */
public interface ModelViewConverter extends BaseConverter {

	/**
	 * Convertidor del Entity hacia el VO
	 * 
	 * @param	entity			objeto origen
	 * @param	vo				objeto destino
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertEntityToVO(Object entity, Object vo) throws ConversionException;

	/**
	 * Convertidor del VO hacia el Entity
	 * 
	 * @param	vo				objeto origen
	 * @param	entity			objeto destino
	 * @throws ConversionException posible excepcion en el conversor
	 */
	public void convertVOToEntity(Object vo, Object entity) throws ConversionException;
	
}
