/*
 * Declares the same key and bundle getter and setter pairs as ButtonTag, also on top of ActionTag.
 */
package es.lannefen.canigo.services.web.struts.taglib;

import net.gencat.ctti.canigo.services.web.taglib.ActionTag;

public interface CancelTag extends ActionTag{
	
	public String getKey();
	
	public void setKey(String key);
	
	public String getBundle();

	public void setBundle(String bundle);
}
