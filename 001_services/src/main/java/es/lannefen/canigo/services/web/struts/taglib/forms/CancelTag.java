package es.lannefen.canigo.services.web.struts.taglib.forms;

import fr.improve.struts.taglib.layout.el.Expression;
import fr.improve.struts.taglib.layout.skin.Skin;
import fr.improve.struts.taglib.layout.util.FormUtils;
import fr.improve.struts.taglib.layout.util.LayoutUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.validation.ValidationService;
import net.gencat.ctti.canigo.services.web.taglib.util.TagUtil;

/**
 * Tag for generating html cancel button.
 * 
 *
 */
public class CancelTag extends fr.improve.struts.taglib.layout.CancelTag
		implements es.lannefen.canigo.services.web.struts.taglib.CancelTag {

	private static final long serialVersionUID = -500990363481331305L;

	// Key to find in message resource
	private String key;	
	
	// Name of the message resource
	protected String bundle = "org.apache.struts.action.MESSAGE";
	
	private I18nService i18nService;
	private ValidationService validationService;
	
	private Skin skin;
	
	private String mode;
	

	/**
	 * Method which is called by the JSP container.
	 */
	@Override
	public void setPageContext(PageContext in_pageContext) {
		super.setPageContext(in_pageContext);
		// The skin is read from the session each time the container assigns a page context.
		this.skin = LayoutUtils.getSkin(in_pageContext.getSession());
	}
	
	/**
	 * Evaluate the script values and raise or lower the HTML flags to accomplish them.
	 **/
	protected void initDynamicValues() {
		// The raw, unevaluated mode is kept in jspMode before the next line replaces mode with its
		// evaluated value.
		this.jspMode = mode;
		this.mode = Expression.evaluate(this.mode, this.pageContext);
		this.jspDisabled = getDisabled();

		// Visibility codes other than 0, 2, 7 and 8 leave display, disabled and cell as they were.
		if (mode != null) {
			int lc_visible = FormUtils.computeVisibilityMode(this.pageContext, this.mode);

			switch (lc_visible) {
				case 0 :
					this.display = false;

					break;
			
				case 2 :
					this.display = true;
					break;
			
				case 7 :
					this.display = true;
					// jspDisabled has already captured the original flag above, before it is
					// changed here.
					setDisabled(true);

		
					break;

				case 8 :
					this.cell = true;

					break;
			}
		}

		// As with mode, the raw onclick is kept in jspOnclick before being replaced by its
		// evaluated form.
		this.jspOnclick = getOnclick();
		setOnclick(Expression.evaluate(this.jspOnclick, this.pageContext));	
	}	
	
	/**
	 * Method called by the tag processor when the start body tag is found
	 * 
	 * @return status after the start tag.
	 */
	public int doStartLayoutTag() throws JspException {
		
		// Runs first, ahead of the dynamic values and the label lookup.
		TagUtil.copyConfiguration(this);
		
		// Initializate dynamic values from the superclass.		
		initDynamicValues();
		
		// The value attribute is replaced only when a key is set and a label is found for it;
		// otherwise the given value stays.
		if (key!=null) {		
			String label = LayoutUtils.getLabel(getPageContext(), getBundle(), key, null, false);  
			if (label != null) {
				setValue(label);
			}		
		}

		return super.doStartLayoutTag();
	}



	/**
	 * @return the display
	 */
	public boolean isDisplay() {
		return display;
	}

	/**
	 * @param display the display to set
	 */
	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return this.mode;
	}

	/**
	 * @param aMode the mode to set
	 */
	public void setMode(String aMode) {
		this.mode=aMode;
		// Stored both here and in the superclass, so both read the same mode.
		super.setMode(aMode);	
	}

	/**
	 * @return the valign
	 */
	public String getValign() {
		return valign;
	}

	public I18nService getI18nService() {
		return i18nService;
	}

	public void setI18nService(I18nService i18nService) {
		this.i18nService = i18nService;
	}
	
	public ValidationService getValidationService() {
		return validationService;
	}

	public void setValidationService(ValidationService validationService) {
		this.validationService = validationService;
	}


	/**
	 * @return Key to access the message 
	 */
	public String getKey() {
		return key;
	}


	/**
	 * @param key Key to access the message
	 */
	public void setKey(String key) {
		this.key = key;
	}


	/**
	 * @return Name of the message resource
	 */
	public String getBundle() {
		return bundle;
	}


	/**
	 * @param bundle Name of the message resource
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}
	
	public Skin getSkin() {
		return skin;
	}

	public void setSkin(Skin aSkin) {
		this.skin = aSkin;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
