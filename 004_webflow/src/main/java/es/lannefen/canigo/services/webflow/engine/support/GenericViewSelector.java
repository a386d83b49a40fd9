package es.lannefen.canigo.services.webflow.engine.support;

import es.lannefen.canigo.services.webflow.exception.InvalidExternalContextException;
import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;
import es.lannefen.canigo.services.webflow.util.WebFlowUtils;

import java.util.Map;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.web.servlet.View;
import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ScopeType;
import org.springframework.webflow.execution.ViewSelection;

/**
 * This class allows to combine a model and a View instance defined in Spring's
 * context to make any model accessible to our Spring View. Similar (less
 * complex) to the JSFViewSelector, but useful for non JSF related Views.
 * 
 *
 */
public class GenericViewSelector implements ViewSelector, InitializingBean {
    /**
     * Default name for the model attribute in case of none defined.
     */
    public static final String DEFAULT_MODEL_ATTRIBUTE_NAME = "model";

    /**
     * The scope of the attribute that will hold the model being passed to the
     * view.
     */
    private ScopeType scope = ScopeType.FLOW;

    /**
     * The model attribute's name.
     */
    private String modelAttribute = DEFAULT_MODEL_ATTRIBUTE_NAME;

    /**
     * The view that will receive the model.
     */
    private View view;

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // A view is required because makeEntrySelection renders it without a null check.
        Assert.notNull(view, "view must not be null.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.webflow.engine.ViewSelector#isEntrySelectionRenderable
     * (org.springframework.webflow.execution.RequestContext)
     */
    public boolean isEntrySelectionRenderable(RequestContext context) {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.webflow.engine.ViewSelector#makeRefreshSelection(
     * org.springframework.webflow.execution.RequestContext)
     */
    public ViewSelection makeRefreshSelection(RequestContext context) {
        // A refresh renders the view again with the current model.
        return makeEntrySelection(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.webflow.engine.ViewSelector#makeEntrySelection(org
     * .springframework.webflow.execution.RequestContext)
     */
    public ViewSelection makeEntrySelection(RequestContext context) {
        ExternalContext externalContext = context.getExternalContext();

        // Only servlet requests are supported, since rendering needs the raw request and response.
        // Other contexts fail with the ".invalidExternalContext" key.
        if (!(externalContext instanceof ServletExternalContext)) {
            // Exception detailed, provides better context information for the
            // Control Layer
            ExceptionDetails ed = new ExceptionDetails(
                WebFlowServiceException.class.getPackage().getName()
                    + ".invalidExternalContext");
            ed.setBaseException(new InvalidExternalContextException(context
                .getActiveFlow().getId(), context.getCurrentState().getId(),
                "A ServletExternalContext is needed."));
            throw new WebFlowServiceException(ed);
        }

        ServletExternalContext sec = (ServletExternalContext) externalContext;
        // The view writes the response itself. Any failure while building the model or rendering
        // is wrapped under ".could_not_generate_view".
        try {
            Map model = buildModel(context);
            view.render(model, sec.getRequest(), sec.getResponse());
        } catch (Exception ex) {
            // Exception detailed, provides better context information for the
            // Control Layer
            ExceptionDetails ed = new ExceptionDetails(
                WebFlowServiceException.class.getPackage().getName()
                    + ".could_not_generate_view");
            ed.setBaseException(ex);
            throw new WebFlowServiceException(ed);
        }

        // NULL_VIEW means the response is already complete, so the flow renders nothing further.
        return ViewSelection.NULL_VIEW;
    }

    /**
     * Retrieves the model from the <code>scope</code> using the defined
     * <code>modelAttribute</code>.
     * 
     * @param context
     *            The {@link RequestContext}.
     * @return the model as a map.
     * @throws Exception
     *             if something goes wrong.
     */
    protected Map buildModel(RequestContext context) throws Exception {
        // Gives null when the attribute is missing. A value that is not a Map fails with
        // ClassCastException.
        return (Map) scope.getScope(context).get(modelAttribute);
    }

    /**
     * Sets the scope type where the model resides.
     * 
     * @param scope
     *            The scope type. One of {@link ScopeType#REQUEST},
     *            {@link ScopeType#FLASH}, {@link ScopeType#FLOW} or
     *            {@link ScopeType#CONVERSATION}.
     */
    public void setScope(String scope) {
        this.scope = WebFlowUtils.getScope(scope);
    }

    public ScopeType getScope() {
        return scope;
    }

    public void setScope(ScopeType scope) {
        this.scope = scope;
    }

    public String getModelAttribute() {
        return modelAttribute;
    }

    public void setModelAttribute(String modelAttribute) {
        this.modelAttribute = modelAttribute;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
