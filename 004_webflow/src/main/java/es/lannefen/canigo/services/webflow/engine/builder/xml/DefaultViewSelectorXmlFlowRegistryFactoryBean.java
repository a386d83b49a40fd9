/*
 * Extends the XML flow registry so that flow states get a configurable default view selector. init
 * picks the conversion service to extend through getRootConversionService. It then adds a
 * NullTextToViewSelector converter built with defaultViewSelector, and only after that calls the
 * parent's init. With this converter, blank view text gives the default selector and "nullView"
 * gives a null view. The default is read once, when the converter is created, so it must be set
 * before init runs.
 */
package es.lannefen.canigo.services.webflow.engine.builder.xml;

import es.lannefen.canigo.services.webflow.engine.builder.NullTextToViewSelector;
import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;

import org.springframework.binding.convert.ConversionService;
import org.springframework.binding.convert.support.CompositeConversionService;
import org.springframework.binding.convert.support.GenericConversionService;
import org.springframework.webflow.engine.NullViewSelector;
import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.engine.builder.FlowServiceLocator;
import org.springframework.webflow.engine.builder.xml.XmlFlowRegistryFactoryBean;

/**
 * Extension of the original class to allow for more control
 * over the views
 * 
 * 
 */
public class DefaultViewSelectorXmlFlowRegistryFactoryBean extends
		XmlFlowRegistryFactoryBean {

	/**
	 * Starts as the null view; if this is set to null, NullTextToViewSelector keeps its own
	 * null-view default.
	 */
	private ViewSelector defaultViewSelector = NullViewSelector.INSTANCE;
	
	/* (non-Javadoc)
	 * @see org.springframework.webflow.engine.builder.xml.XmlFlowRegistryFactoryBean#init(org.springframework.webflow.engine.builder.FlowServiceLocator)
	 */
	@Override
	protected void init(FlowServiceLocator flowServiceLocator) {
		// Throws ClassCastException if the chosen service is not a GenericConversionService.
		GenericConversionService conversionService = (GenericConversionService) getRootConversionService(flowServiceLocator);
		conversionService.addConverter(new NullTextToViewSelector(
				flowServiceLocator, defaultViewSelector));
		// The converter is registered before the parent's initialization runs.
		super.init(flowServiceLocator);
	}

	protected ConversionService getRootConversionService(FlowServiceLocator flowServiceLocator) {
		ConversionService rootConversionService = flowServiceLocator.getConversionService();
		if (rootConversionService instanceof CompositeConversionService) {
			ConversionService[] conversionServices = ((CompositeConversionService) rootConversionService)
					.getConversionServices();
			// An empty composite has no service that can take the converter, so this fails with
			// the "invalidConversionService" key.
			if (conversionServices.length == 0) {
				// Exception detailed, provides better context information for the Control Layer
				ExceptionDetails exD = new ExceptionDetails(WebFlowServiceException.class.getPackage().getName()+".invalidConversionService",
						new Object[0], Layer.SERVICES);
				throw new WebFlowServiceException(exD);
			}
			// The last service is used: with three services this is index 2. A service that is not
			// a composite is returned unchanged.
			rootConversionService = conversionServices[conversionServices.length - 1];
		}
		return rootConversionService;
	}

	public ViewSelector getDefaultViewSelector() {
		return defaultViewSelector;
	}

	/**
	 * Affects only converters created by later calls to init.
	 */
	public void setDefaultViewSelector(ViewSelector defaultViewSelector) {
		this.defaultViewSelector = defaultViewSelector;
	}
}
