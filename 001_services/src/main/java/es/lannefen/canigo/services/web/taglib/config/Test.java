package es.lannefen.canigo.services.web.taglib.config;

import es.lannefen.canigo.services.web.taglib.config.tester.Tester;
import es.lannefen.canigo.services.web.utils.jxpath.JXPathUtil;

import java.io.Serializable;

import org.springframework.util.StringUtils;

/**
 * Represents a test on bean.
 *
 * The test is executed by the Tester registered
 * for its type in a TesterConfig.
 * 
 * 
 *
 */
public class Test implements Serializable {


	/**serial version*/
	private static final long serialVersionUID = 1L;
	
	private TesterConfig testers;
	
	private String type;
	
	private String xpath;
	
	private Object value;
	
	private String xpathValue;
    
	private String attrValue;
	
	public boolean test(Object populatedObject) {
		
		Object actualValue = JXPathUtil.select(populatedObject, this.xpath);
		
		// When xpathValue has text, the comparison value is read from the same object for this
		// call only; the configured value is left as it is.
		Object comparedValue = this.getValue();
		if (StringUtils.hasText(this.xpathValue)) {
			comparedValue = JXPathUtil.select(populatedObject, this.xpathValue);
		}
		
		// Returns null for a type not registered in testers.
		Tester tester = testers.getTester(this.type);
		
		return tester.execute(actualValue, comparedValue);
		
	}
	
	public Test() {
		// Each Test starts with its own TesterConfig, which holds only the default testers until
		// setTesters replaces it.
		this.testers = new TesterConfig();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getXpathValue() {
		return xpathValue;
	}

	public void setXpathValue(String xpathValueBean) {
		this.xpathValue = xpathValueBean;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}

	public TesterConfig getTesters() {
		return testers;
	}

	public void setTesters(TesterConfig testerConfig) {
		this.testers = testerConfig;
	}
	
	
	
}
