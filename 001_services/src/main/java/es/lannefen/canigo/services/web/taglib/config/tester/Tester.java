package es.lannefen.canigo.services.web.taglib.config.tester;

/**
 * Interface to be implemented by conditions used to manage
 * logic in the creation of a map/menu.
 *
 */
public interface Tester {

	/**
	 * Performs some test
	 *
	 * @param object Object whose property is retrieved
	 * @param value Value to compare against
	 * @return true if test successful
	 */
	boolean execute(Object object, Object value);
}
