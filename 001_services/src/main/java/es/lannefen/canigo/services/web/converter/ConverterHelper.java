package es.lannefen.canigo.services.web.converter;

import java.util.Map;

/**
 * Clase base que almacena y busca conversores segun el alcance de los mismos.
 * Extendida por  conversores concretos.
 * 
 */
public class ConverterHelper {

	/** Mapa de conversores indexados por el nombre de la clase */
	protected Map converters;

	/**
	 * Busca el converter asociado al Vo o Entity dado
	 * 
	 * @param clazz clase de la que se desea obtener el converter
	 * @return El converter
	 */
	public BaseConverter lookup(final Class clazz) {
		// Keys are fully qualified class names, so only the exact class matches and a subclass of
		// a registered type gets null.
		return (BaseConverter) this.converters.get(clazz.getName());
	}

	/**
	 * Registramos un converter para un tipo de dato
	 * 
	 * @param clazz classname del VO del converter
	 * @param converter el converter a registrar
	 */
	public void register(final Class clazz,
			final BaseConverter converter) {
		// Registering the same class again replaces the earlier converter.
		this.converters.put(clazz.getName(), converter);
	}

	/**
	 * Eliminar un converter para un tipo de dato
	 * 
	 * @param clazz clase del del converter
	 */
	public void deregister(final Class clazz) {
		this.converters.remove(clazz.getName());
	}

}
