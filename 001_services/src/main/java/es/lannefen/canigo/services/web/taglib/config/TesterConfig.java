/*
 * Keeps a map from type names to Tester instances. The constructor seeds the map with four
 * built-in entries, and addTester adds more from CustomTester configurations. addTester loads the
 * named class and builds it with its no-argument constructor. It then sets each configured
 * property through its bean setter, using the property's own value or, when that is null, a tester
 * already registered under its ref. getTester reads the map by type.
 */
package es.lannefen.canigo.services.web.taglib.config;

import es.lannefen.canigo.services.web.taglib.config.tester.EmptyTester;
import es.lannefen.canigo.services.web.taglib.config.tester.EqualsTester;
import es.lannefen.canigo.services.web.taglib.config.tester.NotTester;
import es.lannefen.canigo.services.web.taglib.config.tester.Tester;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Class that hold all testers implementation, either default
 * implementations or user implemented ones 
 *
 */
public class TesterConfig implements Serializable {

	/**
	 * Serial version. 
	 */
	private static final long serialVersionUID = 1L;
	
	private static Logger log = Logger.getLogger(TesterConfig.class);
	
	private Map testers;
	
	/**
	 * Creates a new TesterConfig. Registers the default
	 * testers.
	 * 
	 */
	public TesterConfig() {
		
		Tester empty = new EmptyTester();
		Tester equal = new EqualsTester();
		
		this.testers = new HashMap();
		
		this.testers.put("empty", empty);
		this.testers.put("equals", equal);
		// The negated entries wrap the very same empty and equal instances registered above.
		this.testers.put("notEmpty", new NotTester(empty));
		this.testers.put("notEquals", new NotTester(equal));
	}
	

	public void addTester(CustomTester customTester) {
		
		Tester tester = null;
		
		try {
			Class testerClass = ClassUtils.forName(customTester.getTesterClass());
			
			tester = (Tester)testerClass.newInstance();
			
		}
		catch (Exception e) {
			// A class that cannot be loaded, cast or instantiated is logged and skipped, leaving
			// the map unchanged.
			log.warn("Could not register tester with class: " + customTester.getTesterClass());
			return;
		}
		
		if (!customTester.getProperties().isEmpty()) {
			try {
			    BeanInfo bi = Introspector.getBeanInfo(tester.getClass());

			    PropertyDescriptor[] desc = bi.getPropertyDescriptors();

			    Iterator it = customTester.getProperties().iterator();

			    while (it.hasNext()) {
			    
			    	Property prop = (Property)it.next();
			    	
		    		Object value = prop.getPropertyValue();			    		
		    		
		    		if (value == null && StringUtils.hasText(prop.getRef())) {
		    			log.info("Looking for bean " + prop.getRef() + " in custom testers...");
		    			// Refs resolve only against testers already in the map, so a referenced
		    			// custom tester must be added before the one that refers to it; ref
		    			// "equals" injects the built-in instance.
		    			value = this.testers.get(prop.getRef());
		    		}
		    		
			    	if (value != null) {
			    		
				    	for (int i = 0; i < desc.length; i++) {
				    		
				    		
				    		// A property name matching no descriptor is ignored, while a read-only
				    		// property has no write method and fails into the catch below.
				    		if (desc[i].getName().equals(prop.getName())) {
				    		
				    			Method setter = desc[i].getWriteMethod();
				    			setter.invoke(tester, value);
				    			
				    		}
				    		
				    	}
				    	
			    	}
			    	else {
			    		log.warn("Could not find value for property: " + prop.getName() );
			    	}
			    		
			    }

			}
			catch (Exception ex) {
				log.warn("Could set tester properties in tester of class: " + customTester.getTesterClass());
				// Any failure here drops the whole tester, even after some setters have already
				// run.
				return;
			}
		    
		}
		
		// A type equal to an existing key, such as "equals", replaces that entry.
		this.testers.put(customTester.getType(), tester);		
		
	}
	
	public Tester getTester(String type) {
		return (Tester)this.testers.get(type);
	}
    public Map getTesters() {
		return testers;
	}

	public void setTesters(Map testers) {
		this.testers = testers;
	}
	

}
