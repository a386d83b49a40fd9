package es.lannefen.canigo.services.webflow.engine.builder;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.util.StringUtils;
import org.springframework.webflow.engine.NullViewSelector;
import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.engine.builder.FlowServiceLocator;
import org.springframework.webflow.engine.builder.TextToViewSelector;

/**
 * This view selector allows you to define a default view selector for those states
 * that doesn't define any view. If no default view selector is given, the
 * state will output a null view (NullViewSelector).
 * 
 * If the view text is 'nullView', a null view is always selected.
 * 
 *
 */
public class NullTextToViewSelector extends TextToViewSelector {

	public static final String NULL_VIEW_TEXT = "nullView";
	
	private ViewSelector defaultViewSelector = NullViewSelector.INSTANCE;

	/**
	 * A null default keeps NullViewSelector.INSTANCE.
	 */
	public NullTextToViewSelector(FlowServiceLocator flowServiceLocator, ViewSelector defaultViewSelector) {
		super(flowServiceLocator);
		if (defaultViewSelector != null) {
			this.defaultViewSelector = defaultViewSelector;
		}
	}

	protected Object doConvert(Object source, Class targetClass, ConversionContext context) throws Exception {
		String encodedView = (String) source;
		// Blank text (null, empty or whitespace) gives the default selector. "nullView" always
		// gives NullViewSelector.INSTANCE, and any other text is parsed by the parent. If the
		// setter has set the default to null, blank text also goes to the parent.
		if (!StringUtils.hasText(encodedView) && getDefaultViewSelector() != null) {
			return getDefaultViewSelector();
		} else if (StringUtils.hasText(encodedView) && encodedView.equals(NULL_VIEW_TEXT)) {
			return NullViewSelector.INSTANCE;
		} else {
		 return convertEncodedViewSelector(encodedView);
		}
	}

	public ViewSelector getDefaultViewSelector() {
		return defaultViewSelector;
	}

	public void setDefaultViewSelector(ViewSelector defaultViewSelector) {
		this.defaultViewSelector = defaultViewSelector;
	}

}
