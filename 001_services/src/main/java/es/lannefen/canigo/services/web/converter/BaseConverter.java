package es.lannefen.canigo.services.web.converter;

/**
 * Interfaz que debe implementar cualquier conversor de objetos.
 * 
 */
public interface BaseConverter {

}
