package es.lannefen.canigo.services.webflow.editors;

import java.util.Map;

/**
 * Interface for objects that hold a Map of custom editors.
 */
public interface CustomEditorHolder {
	/**
	 * The map returned by the getter need not have the same keys as the map passed to the setter.
	 */
	Map getCustomEditors();
	void setCustomEditors(Map customEditors);
}
