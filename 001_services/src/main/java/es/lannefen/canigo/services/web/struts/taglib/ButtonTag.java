/*
 * Extends ActionTag with two string properties, key and bundle, each declared as a getter and
 * setter pair.
 */
package es.lannefen.canigo.services.web.struts.taglib;

import net.gencat.ctti.canigo.services.web.taglib.ActionTag;

public interface ButtonTag extends ActionTag {
	
	public String getKey();
	
	public void setKey(String key);
	
	public String getBundle();

	public void setBundle(String bundle);
}
