package es.lannefen.canigo.services.webflow.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.ValueList;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.core.collection.ParameterMap;
import org.springframework.webflow.definition.registry.ExternalizedFlowDefinitionRegistrar;
import org.springframework.webflow.definition.registry.FlowDefinitionRegistry;
import org.springframework.webflow.definition.registry.FlowDefinitionRegistryImpl;
import org.springframework.webflow.definition.registry.FlowDefinitionResource;
import org.springframework.webflow.engine.builder.DefaultFlowServiceLocator;
import org.springframework.webflow.engine.builder.FlowServiceLocator;
import org.springframework.webflow.engine.builder.xml.XmlFlowRegistrar;
import org.springframework.webflow.execution.support.ApplicationView;
import org.springframework.webflow.test.execution.AbstractXmlFlowExecutionTests;

/**
 * Abstract class with some useful methods.
 * 
 */
public abstract class AbstractFlowTestConfiguration extends
		AbstractXmlFlowExecutionTests {

	/** Application context configuration file. */
	public final String APPLICATION_CONTEXT_LOCATION = "spring/applicationContextTest.xml";

	/** Environment application context. */
	protected static ApplicationContext context = null;

	/** Flow service locator. */
	protected static FlowServiceLocator locator = null;

	/**
	 * Getter for applicationContext.
	 * 
	 * @return Returns the applicationContext.
	 */
	protected String getApplicationContextLocation() {
		return APPLICATION_CONTEXT_LOCATION;
	}

	/**
	 * This method is final, so subclasses provide the flow only through
	 * registerTestFlowDefinition.
	 */
	protected final FlowDefinitionResource getFlowDefinitionResource() {
		return registerTestFlowDefinition();
	}

	/**
	 * Registers the flow definitions to use for the current test suite. These
	 * should be aliases for the flow definitions to use. At least one flow
	 * definition resource must be registered for the test suite.
	 */
	protected abstract FlowDefinitionResource registerTestFlowDefinition();

	/**
	 * Registers any other flow definition referenced by
	 * {@link #registerTestFlowDefinition()} that may be required to execute a
	 * call to the registered test flow. As an example, if the
	 * registerTestFlowDefinition() method registers <i>flow1</i>, and
	 * <i>flow1</i> has <i>flow2</i> as a subflow, both <i>flow1</i> and
	 * <i>flow2</i> will be deployed in the execution environment.
	 * @param flowDefinitionLocations the list containing the flow
	 * definition resources that will be included in the service
	 * locator registry.
	 */
	protected abstract void registerUsedFlowDefinitions(
			List flowDefinitionLocations);

	/**
	 * Assert the expected value list size and current value list object
	 * size are the same.
	 * @param expected expected value list size
	 * @param attribute attribute model name
	 * @param end ApplicationView returned by the flow execution factory
	 */
	protected void assertModelAttributeValueListSize(int expected,
			String attribute, ApplicationView end) {
		// Checking for null first means a missing attribute fails as an assertion, not a
		// NullPointerException. The attribute must hold a ValueList or the cast fails.
		assertModelAttributeNotNull(attribute, end);
		ValueList vl = (ValueList) evaluateModelAttributeExpression(attribute,
				end.getModel());
		assertEquals("The model attribute '" + attribute
				+ "' collection size is wrong:", expected, vl.getList().size());
	}

	/**
	 * Method to create a new <code>ExternalContext</code> instance used to
	 * simulate a flow execution.
	 * @param requestParameters
	 *            the list of request parameters to map to the external context
	 *            instances.
	 * @return the external context instance.
	 */
	protected ExternalContext createExternalContext(
			ParameterMap requestParameters) {
		MockServletContext mockServletContext = new MockServletContext();
		MockHttpServletRequest mockRequest = new MockHttpServletRequest(
				mockServletContext);
		MockHttpServletResponse mockResponse = new MockHttpServletResponse();
		// With null parameters, the mock request simply has no parameters.
		if (requestParameters != null) {
			Iterator it = requestParameters.asMap().entrySet().iterator();
			Map.Entry param;
			while (it.hasNext()) {
				param = (Map.Entry) it.next();
				// Every parameter value must be a String. Other value types fail this cast.
				mockRequest.addParameter((String) param.getKey(),
						(String) param.getValue());
			}
		}
		return new ServletExternalContext(mockServletContext, mockRequest,
				mockResponse);
	}

	/**
	 * @see org.springframework.webflow.test.execution.AbstractXmlFlowExecutionTests#createFlowServiceLocator()
	 */
	protected FlowServiceLocator createFlowServiceLocator() {
		// locator and context are static, so they are built once and shared by every test instance
		// and subclass in the same class loader. After the first build,
		// registerUsedFlowDefinitions is never called again. Flows a later test class needs must
		// already be in the shared registry.
		if (locator == null) {
			// Create the microcontainer and initialize it
			if (context == null) {
				try {
					createApplicationContext();
				} catch (Exception e) {
					// The checked exception is wrapped because this overridden method declares no
					// checked exceptions.
					throw new IllegalStateException(
							"Could not initialize applitacion context", e);
				}
			}
			FlowDefinitionRegistry registry = new FlowDefinitionRegistryImpl();
			locator = new DefaultFlowServiceLocator(registry, context);
			// Flow definitions
			ExternalizedFlowDefinitionRegistrar registrar = new XmlFlowRegistrar(
					locator);
			List flowDefinitionLocations = new ArrayList();
			registerUsedFlowDefinitions(flowDefinitionLocations);
			Iterator it = flowDefinitionLocations.iterator();
			String flowLocation;
			while (it.hasNext()) {
				flowLocation = (String) it.next();
				// Each location is resolved right away. A location that does not exist throws
				// here, and registration of all flows is abandoned.
				registrar.addResource(registerFlowDefinitionResource(flowLocation));
			}
			// Definitions are registered only after all resources have been added, so flows that
			// refer to each other as subflows are all present.
			registrar.registerFlowDefinitions(registry);
		}
		return locator;
	}
	
	/**
	 * <p>Register a flow resource located somewhere in the classpath. This will
	 * make the flow(s) contained in the resource available for execution later
	 * by flow identifier.</p>
	 *
	 * @see AbstractFlowTestConfiguration#registerTestFlowDefinition()
	 *
	 * @param flowLocation classpath-relative location of the flow definition
	 * resource.
	 * @return the flow definition resource.
	 */
	protected FlowDefinitionResource registerFlowDefinitionResource(
			String flowLocation) {
		ResourcePatternResolver rpr = new PathMatchingResourcePatternResolver();
		// Without a prefix, the location is resolved against the classpath. A "classpath:" prefix
		// works too.
		Resource resource = rpr.getResource(flowLocation);
		if (resource.exists()) {
			try {
				// getFile needs a resource on the file system. A flow packed inside a jar raises
				// IOException, which is rethrown as IllegalArgumentException.
				return createFlowDefinitionResource(resource.getFile());
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException("Resource [" + flowLocation
					+ "] does not exist.");
		}
	}

	/**
	 * Creates the Application Context, if not created yet, calling the
	 * method <code>getApplicationContextLocation()</code> to locate the
	 * configuration application context file.
	 * 
	 * @throws Exception
	 *             if anything is wrong
	 */
	protected void createApplicationContext() throws Exception {
		// The context is static. An override of getApplicationContextLocation only takes effect if
		// its class is the first to create the context.
		if (context == null) {
			context = new ClassPathXmlApplicationContext(
					new String[] { getApplicationContextLocation() });
			assertNotNull("ApplicationContext must not be null", context);
		}

	}

}
