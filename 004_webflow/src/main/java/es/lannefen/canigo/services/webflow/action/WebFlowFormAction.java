package es.lannefen.canigo.services.webflow.action;

import es.lannefen.canigo.services.webflow.editors.CustomEditorHolder;
import es.lannefen.canigo.services.webflow.lists.WebFlowValueListActionHelper;
import es.lannefen.canigo.services.webflow.logging.FlowLoggingLevel;
import es.lannefen.canigo.services.webflow.util.StrutsUtils;
import es.lannefen.canigo.services.webflow.util.WebFlowUtils;
import es.lannefen.canigo.services.webflow.validation.BindingResultAdapter;
import es.lannefen.canigo.services.webflow.validation.NamedValidator;

import net.gencat.ctti.canigo.core.springframework.beans.BindException;
import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException;
import net.gencat.ctti.canigo.services.logging.Log;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.gencat.ctti.canigo.services.web.spring.bind.ServletRequestDataBinderFactory;
import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;
import net.gencat.ctti.canigo.services.web.struts.SpringBindingActionForm;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyEditorRegistrar;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.core.style.StylerUtils;
import org.springframework.validation.DataBinder;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.webflow.action.FormAction;
import org.springframework.webflow.action.FormObjectAccessor;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.execution.Event;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;
import org.springframework.webflow.executor.struts.StrutsExternalContext;

/**
 * 
 *         Extends {@link FormAction} to add the following features:
 *         <ul>
 *         <li>Validation after bind is optional, controlled by a
 *         {@link #validationEnabled(RequestContext)} method which subclasses can
 *         override</li>
 *         <li>When searching, may use stored search parameters instead of
 *         RequestParameters</li>
 *         </ul>
 */
public class WebFlowFormAction extends FormAction {

	/**
	 * Errors key for requestScope. Used to deleteErrors.
	 */
	public static final String VALIDATION_ERRORS_KEY = "__WEBFLOW_VALIDATION_ERRORS__";

	public static final String SERVLET_REQUEST_DATA_BINDER_FACTORY = "servletRequestDataBinderFactory";

	public static final String VALIDATOR_NAME_KEY = "validatorName";

	public static final String ERROR_SCOPE_KEY = "errorsScope";

	public static final String SCOPE_KEY = "scope";

	private LoggingService logService;

	private I18nService i18nService;

	private ServletRequestDataBinderFactory requestDataBinderFactory;

	private WebFlowValueListActionHelper webFlowValueListActionHelper;

	/**
	 * Off by default: bindAndValidateForm only binds unless this is set or validationEnabled is
	 * overridden.
	 */
	private boolean validationEnabled = false;

	/**
	 * Same as the original method but does not add binding errors to the
	 * 'formObject' object.
	 * 
	 * @see org.springframework.webflow.action.AbstractFormAction#exposeForm
	 */
	public Event exposeForm(RequestContext context) throws Exception {
		logDebug("Executing exposeForm");

		String formObjectName = getFormObjectName();

		// An object already in the model under the form name is exposed as is; getFormObject is
		// used only when none is present.
		Object formObject = context.getModel().get(formObjectName);
		if (formObject == null) {
			formObject = getFormObject(context);
		}

		doExpose(context, formObject);

		return success();
	}

	/**
	 * Same as the original method: binds the form to the request parameters.
	 * 
	 * @see org.springframework.webflow.action.AbstractFormAction#bindForm
	 */
	public Event bindForm(RequestContext context) throws Exception {
		logDebug("Executing bindForm");
		Object formObject = getFormObject(context);
		DataBinder binder = createBinder(context, formObject);
		doBind(context, binder);
		// The event depends on the raw binding result, so an error whose message did not resolve
		// still yields error().
		return binder.getBindingResult().hasErrors() ? error() : success();
	}

	/**
	 * Method which binds flash scope parameters to the form object.
	 * 
	 * @param context
	 *            webflow request context.
	 * @return Event.
	 * @throws Exception
	 *             exception to be thrown during bind process.
	 */
	public Event bindFromFlash(RequestContext context) throws Exception {
		return doBindFromScope(context, ScopeType.FLASH);
	}

	/**
	 * Method which binds flow scope parameters to the form object.
	 * 
	 * @param context
	 *            webflow request context.
	 * @return Event.
	 * @throws Exception
	 *             exception to be thrown during bind process.
	 */
	public Event bindFromFlow(RequestContext context) throws Exception {
		return doBindFromScope(context, ScopeType.FLOW);
	}

	/**
	 * Method which binds conversation scope parameters to the form object.
	 * 
	 * @param context
	 *            webflow request context.
	 * @return Event.
	 * @throws Exception
	 *             exception to be thrown during bind process.
	 */
	public Event bindFromConversation(RequestContext context) throws Exception {
		return doBindFromScope(context, ScopeType.CONVERSATION);
	}

	/**
	 * @param context
	 *            spring webflow context.
	 * @return transition event based on validation result.
	 * @throws Exception
	 */
	public Event validateForm(RequestContext context) throws Exception {
		return super.validate(context);
	}

	/**
	 * Same as original method but avoids validation if it's not needed.
	 */
	public Event bindAndValidateForm(RequestContext context) throws Exception {
		logDebug("Executing bindAndValidateForm");
		Object formObject = getFormObject(context);
		DataBinder binder = createBinder(context, formObject);
		doBind(context, binder);

		// Validation needs both a configured validator and validationEnabled(context), which
		// returns false by default.
		if (getValidator() != null && validationEnabled(context)) {
			logDebug("Executing validation");
			doValidate(context, formObject, binder.getBindingResult());
		} else {
			if (getValidator() == null) {
				logDebug("No validator is configured, no validation will occur after binding");
			} else {
				logDebug("Validation was disabled for this bindAndValidateForm request");
			}
		}
		return binder.getBindingResult().hasErrors() ? error() : success();
	}

	/**
	 * Event handler method.
	 */
	public Event search(RequestContext context) throws Exception {
		logDebug("Executing search");
		doSearch(context);
		return success();
	}

	/**
	 * Event handler method.
	 */
	public Event saveCriteria(RequestContext context) throws Exception {
		logDebug("Publishing search parameters to ConversationScope");
		webFlowValueListActionHelper.saveCurrentFilters(context);
		return success();
	}

	/**
	 * Event handler method.
	 */
	public Event deleteCriteria(RequestContext context) throws Exception {
		logDebug("Deleting search parameters from ConversationScope");
		webFlowValueListActionHelper.deleteCurrentFilters(context);
		return success();
	}

	/**
	 * Removes the messages, from the scope given in the 'scope' attribute if
	 * present.
	 * 
	 * @param context
	 *            Webflow context.
	 * @return success.
	 * @throws Exception
	 *             if something goes wrong.
	 */
	public Event deleteMessages(RequestContext context) throws Exception {
		ScopeType scope = getScopeAttribute(context);

		// With no 'scope' attribute, messages are removed from the default location used by
		// StrutsUtils.
		if (scope != null) {
			StrutsUtils.deleteMessages(context, scope);
		} else {
			StrutsUtils.deleteMessages(context);
		}

		return success();
	}

	/**
	 * Populates the messages into conversation scope.
	 * 
	 * @param context
	 *            Webflow context.
	 * @return success
	 * @throws Exception
	 *             if something goes wrong.
	 */
	public Event populateErrors(RequestContext context) throws Exception {
		StrutsUtils.populateMessages(context, ScopeType.CONVERSATION);
		return success();
	}

	/**
	 * Removes the validation errors from the applicable scope.
	 * 
	 * @param context
	 *            Webflow context.
	 * @return success
	 * @throws Exception
	 */
	public Event deleteErrors(RequestContext context) throws Exception {
		ScopeType scopeType = getPopulateErrorsScope(context);
		// Removes the entry only from the scope resolved through errorsScope, which is where
		// populateErrors writes it.
		scopeType.getScope(context).remove(VALIDATION_ERRORS_KEY);
		return success();
	}

	/**
	 * Sets FormObject and BindErrors in the actionForm when it is a
	 * SpringBindingActionForm.
	 * 
	 * @param context
	 *            webflow context
	 * @param formObject
	 *            formObject to used to set actionForm
	 * @throws Exception
	 */
	protected void doExpose(RequestContext context, Object formObject)
			throws Exception {

		ExternalContext externalContext = context.getExternalContext();
		// Exposure only happens under Struts with a SpringBindingActionForm; in every other case
		// this method does nothing.
		if (externalContext instanceof StrutsExternalContext) {
			ActionForm actionForm = ((StrutsExternalContext) externalContext).getActionForm();

			if (actionForm instanceof SpringBindingActionForm) {

				// A fresh binder gives an empty binding result, so the exposed form carries no
				// binding errors.
				DataBinder binder = createBinder(context, formObject);
				BindException errors = new BindException(binder.getBindingResult());

				PropertyEditorRegistrar propertyEditorRegistrar = getPropertyEditorRegistrar();
				// Custom editors are passed on only when the registrar is a CustomEditorHolder.
				if (propertyEditorRegistrar instanceof CustomEditorHolder) {
					CustomEditorHolder customEditorHolder = (CustomEditorHolder) propertyEditorRegistrar;
					errors.setCustomEditors(customEditorHolder.getCustomEditors());
				}

				SpringBindingActionForm springBindingActionForm = (SpringBindingActionForm) actionForm;
				// formObject must not be null here; getClass() would throw.
				springBindingActionForm.setPojoClassName(formObject.getClass().getName());

				springBindingActionForm.setErrors(errors);
				springBindingActionForm.expose(formObject);
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.webflow.action.FormAction#doBind(org.springframework
	 * .webflow.execution.RequestContext,
	 * org.springframework.validation.DataBinder)
	 */
	protected void doBind(RequestContext context, DataBinder binder)
			throws Exception {
		super.doBind(context, binder);

		// The request scope gets the Errors object that doValidate reads back. The errors scope
		// gets the JSON string form.
		Errors errors = generateBindingMessages(binder.getTarget(),
				binder.getBindingResult());
		if (errors.hasErrors()) {
			context.getRequestScope().put(VALIDATION_ERRORS_KEY, errors);
			populateErrors(context, errors);
		}
	}

	protected Event doBindFromScope(RequestContext context, ScopeType scope)
			throws Exception {
		logDebug("Executing bindFromScope for scope [" + scope.getLabel() + "]");
		Object formObject = getFormObject(context);
		DataBinder binder = createBinder(context, formObject);
		logDebug("Binding allowed parameters in "
				+ StylerUtils.style(scope.getScope(context).asMap())
				+ " to form object with name '" + binder.getObjectName()
				+ "', pre-bind formObject toString = " + binder.getTarget());
		if (binder.getAllowedFields() != null
				&& binder.getAllowedFields().length > 0) {
			logDebug("(Allowed fields are "
					+ StylerUtils.style(binder.getAllowedFields()) + ")");
		} else {
			logDebug("(Any field is allowed)");
		}
		// Every attribute in the chosen scope becomes a property value; only the binder's allowed
		// fields restrict what is applied.
		MutablePropertyValues mpv = new MutablePropertyValues(scope.getScope(
				context).asMap());
		binder.bind(mpv);
		logDebug("Binding completed for form object with name '"
				+ binder.getObjectName()
				+ "', post-bind formObject toString = "
				+ binder.getTarget());
		logDebug("There are [" + binder.getBindingResult().getErrorCount()
				+ "] errors, details: "
				+ binder.getBindingResult().getAllErrors());

		// Same error handling as doBind, so scope binding and request binding expose errors the
		// same way.
		Errors errors = generateBindingMessages(binder.getTarget(),
				binder.getBindingResult());
		if (errors.hasErrors()) {
			context.getRequestScope().put(VALIDATION_ERRORS_KEY, errors);
			populateErrors(context, errors);
		}

		// The event depends on the raw binding result, not on how many messages could be
		// translated.
		return binder.getBindingResult().hasErrors() ? error() : success();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.webflow.action.FormAction#doValidate(org.springframework
	 * .webflow.execution.RequestContext, java.lang.Object,
	 * org.springframework.validation.Errors)
	 */
	protected void doValidate(RequestContext context, Object formObject,
			Errors bindingResult) throws Exception {
		// Get previous binding errors.
		Errors errors = (Errors) context.getRequestScope().get(
				VALIDATION_ERRORS_KEY);
		// If there are none, use the given errors.
		if (errors == null || !errors.hasErrors()) {
			// Translated binding errors stored by doBind take precedence, so validation adds its
			// errors to them rather than to the raw binding result.
			errors = bindingResult;
		}

		String validatorName = (String) context.getAttributes().get(
				VALIDATOR_NAME_KEY);

		// A validatorName attribute requires the configured validator to be a NamedValidator, or
		// the cast fails.
		if (validatorName != null) {
			((NamedValidator) getValidator()).validate(validatorName,
					formObject, errors);
		} else {
			super.doValidate(context, formObject, errors);
		}

		// Runs even when validation found nothing; populateErrors itself does nothing on an empty
		// result.
		populateErrors(context, errors);
	}

	/**
	 * Performs the search. The saved filters are used if the
	 * 'useSavedFilters' attribute is true.
	 */
	protected void doSearch(RequestContext context) throws Exception {
		// A missing attribute counts as false.
		Boolean useSavedFilters = context.getAttributes().getBoolean(
				"useSavedFilters");
		webFlowValueListActionHelper.search(context,
				useSavedFilters == null ? false : useSavedFilters.booleanValue());
	}

	protected DataBinder createBinder(RequestContext context, Object formObject)
			throws Exception {
		DataBinder binder = null;

		ExternalContext externalContext = context.getExternalContext();
		// Servlet contexts get their binder from ServletRequestDataBinderFactory instead of the
		// superclass. The message codes resolver, initBinder and property editors are therefore
		// applied here explicitly.
		if (externalContext instanceof ServletExternalContext) {
			binder = getBinder((ServletExternalContext) externalContext,
					formObject);
			if (getMessageCodesResolver() != null) {
				binder.setMessageCodesResolver(getMessageCodesResolver());
			}
			initBinder(context, binder);
			registerPropertyEditors(context, binder);

		} else {
			binder = super.createBinder(context, formObject);
		}

		return binder;
	}

	protected Errors generateBindingMessages(Object target, Errors errors) {

		// Every error in the incoming result must be a FieldError; the cast below throws
		// ClassCastException on a plain ObjectError. Errors whose message cannot be resolved are
		// left out of the returned result.
		BindException generatedErrors = new BindException(target, errors
				.getObjectName());
		if (errors.hasErrors()) {
			for (Object errorObject : errors.getAllErrors()) {
				FieldError error = (FieldError) errorObject;
				String message = getBindingErrorMessage(error);
				if (message != null) {
					// Rebuilt with the same field, rejected value, codes and arguments, but with
					// the resolved i18n text as its default message.
					error = new FieldError(error.getObjectName(), error
							.getField(), error.getRejectedValue(), error
							.isBindingFailure(), error.getCodes(), error
							.getArguments(), message);
					generatedErrors.addError(error);
				}
			}
			return generatedErrors;
		} else {
			return generatedErrors;
		}

	}

	/**
	 * Converts the errors to JSON and persists them into the scope given by
	 * the <code>errorsScope</code> attribute.
	 * <ul>
	 * <li>Value can be set on flowScope definition.</li>
	 * <li>By default the form errors scope is used.</li>
	 * </ul>
	 * @param context webflow request context.
	 * @param errors errors to persist.
	 */
	protected void populateErrors(RequestContext context, Errors errors) {
		// Stored as a JSON string, not as an Errors object. Empty results leave the scope
		// untouched.
		if (errors.hasErrors()) {
			BindingResultAdapter bindingResultAdapter = new BindingResultAdapter(
					errors);
			JSONObject validationErrors = JSONObject
					.fromObject(bindingResultAdapter);
			ScopeType scopeType = getPopulateErrorsScope(context);
			scopeType.getScope(context).put(VALIDATION_ERRORS_KEY,
					validationErrors.toString());
		}
	}

	protected ScopeType getPopulateErrorsScope(RequestContext context) {
		ScopeType scopeType = null;
		// The errorsScope attribute overrides the form errors scope. deleteErrors resolves the
		// scope the same way, so both act on the same place.
		String errorScope = (String) context.getAttributes().get(ERROR_SCOPE_KEY);
		if (errorScope != null) {
			scopeType = WebFlowUtils.getScope(errorScope);
		} else {
			scopeType = getFormErrorsScope();
		}
		return scopeType;
	}

	/**
	 * Resolves a validation error message for the given FieldError.
	 * 
	 * @param fieldError
	 *            the field error to be resolved
	 * @return resolved message
	 */
	protected String getBindingErrorMessage(FieldError fieldError) {
		String message = null;
		String[] errorCodes = fieldError.getCodes();
		// Codes are tried in order and the first one that resolves wins. With Spring's default
		// resolver they run from most to least specific, e.g. "typeMismatch.user.age",
		// "typeMismatch.age", "typeMismatch.int", "typeMismatch".
		for (int i = 0; i < errorCodes.length; i++) {
			try {
				if (fieldError.getArguments().length > 0) {
					Object[] arguments = fieldError.getArguments();
					Object[] args = new Object[arguments.length];
					for (int j = 0; j < arguments.length; j++) {
						// Each argument must be a MessageSourceResolvable; its default message
						// becomes the argument value.
						MessageSourceResolvable arg = (MessageSourceResolvable) arguments[j];
						args[j] = arg.getDefaultMessage();
					}
					message = i18nService.getMessage(errorCodes[i], args);
				} else {
					message = i18nService.getMessage(errorCodes[i]);
				}
			} catch (I18nServiceException e) {
			}
			if (message != null) {
				return message;
			}
		}

		return null;
	}

	/**
	 * Check whether validation should be triggered after binding in
	 * {@link #bindAndValidateForm}. Returns the validationEnabled property,
	 * false by default. Subclasses can override this method to alter the
	 * validation behavior.
	 * 
	 * @param context
	 *            request context
	 * @return true if validation should be triggered, false otherwise
	 */
	protected boolean validationEnabled(RequestContext context) {
		return validationEnabled;
	}

	/**
	 * Returns an accessor that stores serializable form errors.
	 * 
	 * @see org.springframework.webflow.action.AbstractFormAction#getFormObjectAccessor
	 */
	protected FormObjectAccessor getFormObjectAccessor(RequestContext context) {
		return FormObjectAccessorFactory.getFormObjectAccessor(context);
	}

	protected void initAction() {
		super.initAction();
		// Fails at startup; logDebug and message resolution would otherwise fail on the first
		// request.
		if (this.i18nService == null) {
			throw new BeanInitializationException("i18nService must be specified.");
		}
		if (this.logService == null) {
			throw new BeanInitializationException("logService must be specified.");
		}
	}

	/**
	 * Log a debug message. Debug logging must be turned on.
	 * 
	 * @param message
	 *            Log message
	 */
	protected void logDebug(String message) {
		// The log is looked up with the runtime class, so subclasses log under their own category.
		Log log = logService.getLog(this.getClass());
		FlowLoggingLevel.DEBUG.log(log, message);
	}

	private DataBinder getBinder(ServletExternalContext servletExternalContext, Object formObject) {

		ServletRequestDataBinderFactory servletRequestDataBinderFactory = getRequestDataBinderFactory();

		// Without an injected factory, the bean named servletRequestDataBinderFactory is read from
		// the web application context on every call.
		if (servletRequestDataBinderFactory == null) {

			WebApplicationContext webApplicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(servletExternalContext.getContext());

			servletRequestDataBinderFactory = (ServletRequestDataBinderFactory) webApplicationContext.getBean(SERVLET_REQUEST_DATA_BINDER_FACTORY);
		}

		// The binder's object name is always the configured form object name.
		return servletRequestDataBinderFactory.getInstance(formObject, getFormObjectName());
	}

	private ScopeType getScopeAttribute(RequestContext context) {

		ScopeType scopeType = null;
		String scopeName = (String) context.getAttributes().get(SCOPE_KEY);

		if (scopeName != null) {
			scopeType = WebFlowUtils.getScope(scopeName);
		}
		return scopeType;
	}

	public void setValidationEnabled(boolean validationEnabled) {
		this.validationEnabled = validationEnabled;
	}

	public LoggingService getLogService() {
		return logService;
	}

	public void setLogService(LoggingService logService) {
		this.logService = logService;
	}

	public I18nService getI18nService() {
		return i18nService;
	}

	public void setI18nService(I18nService service) {
		i18nService = service;
	}

	public ServletRequestDataBinderFactory getRequestDataBinderFactory() {
		return requestDataBinderFactory;
	}

	public void setRequestDataBinderFactory(ServletRequestDataBinderFactory requestDataBinderFactory) {
		this.requestDataBinderFactory = requestDataBinderFactory;
	}

	public WebFlowValueListActionHelper getWebFlowValueListActionHelper() {
		return webFlowValueListActionHelper;
	}
	
	public void setWebFlowValueListActionHelper(WebFlowValueListActionHelper webFlowValueListActionHelper) {
		this.webFlowValueListActionHelper = webFlowValueListActionHelper;
	}
}
