package es.lannefen.canigo.services.web.taglib.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of a custom tester: its type, the
 * tester class and the properties to set on it.
 *
 */
public class CustomTester implements Serializable {

	/**
	 * Serial version. 
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key under which TesterConfig registers the tester; reusing a default name such as "equals"
	 * replaces that default.
	 */
	private String type;
	
	private String testerClass;
	
	/**
	 * Starts empty, so a tester with no properties is registered without introspection.
	 */
	private List properties = new ArrayList();

	
	public void addProperty(Property prop) {
		properties.add(prop);
	}
	
	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getTesterClass() {
		return testerClass;
	}


	public void setTesterClass(String testerClass) {
		this.testerClass = testerClass;
	}


	/**
	 * @return Returns the properties.
	 */
	public List getProperties() {
		return properties;
	}


	/**
	 * @param properties The properties to set.
	 */
	public void setProperties(List properties) {
		this.properties = properties;
	}

}
