/*
 * Turns a map of fully qualified class names to PropertyEditor instances into a Class-keyed map,
 * then registers each pair with a Spring PropertyEditorRegistry. setCustomEditors does the
 * conversion and must run before registerCustomEditors; until it does, registration does nothing.
 * getCustomEditors hands back the converted map, not the one that was passed in.
 */
package es.lannefen.canigo.services.webflow.editors;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.PropertyEditorRegistry;

/**
 * 
 * Property editor registrar that registers the PropertyEditor's defined
 * in a map keyed by the name of the class they edit.
 * 
 */
public class CustomPropertyEditorRegistrar implements  PropertyEditorRegistrar, CustomEditorHolder {

    /**
     * Holds only Class keys and PropertyEditor values, as filled by setCustomEditors; stays null
     * until that setter is called.
     */
    private Map customEditors;

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.beans.PropertyEditorRegistrar#registerCustomEditors(
     * org.springframework.beans.PropertyEditorRegistry)
     */
    public void registerCustomEditors(PropertyEditorRegistry registry) {
        if (customEditors != null) {
            Iterator it = customEditors.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // These casts hold because setCustomEditors stores only loaded Class keys and
                // PropertyEditor values.
                registry.registerCustomEditor((Class) entry.getKey(),
                        (PropertyEditor) entry.getValue());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.lannefen.canigo.services.webflow.editors.CustomEditorHolder#getCustomEditors
     * ()
     */
    public Map getCustomEditors() {
        return customEditors;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * es.lannefen.canigo.services.webflow.editors.CustomEditorHolder#setCustomEditors
     * (java.util.Map)
     */
    public void setCustomEditors(Map customEditors) {
        // A new map replaces any earlier one, so only the last call's entries are kept.
        this.customEditors = new HashMap();
        Iterator it = customEditors.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            try {
                // Keys must be Strings holding class names; a name that cannot be loaded is
                // skipped silently, as is any value that is not a PropertyEditor. For example,
                // "java.util.Date" mapped to an editor is kept, while an unknown name is dropped.
                Class typeClass = Class.forName((String) entry.getKey());
                if (entry.getValue() instanceof PropertyEditor) {
                    this.customEditors.put(typeClass, entry.getValue());
                }
            } catch (ClassNotFoundException cnfEx) {
                // continue
            }
        }
    }
}
