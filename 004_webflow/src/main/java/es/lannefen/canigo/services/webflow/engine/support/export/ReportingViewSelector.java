package es.lannefen.canigo.services.webflow.engine.support.export;

import es.lannefen.canigo.services.webflow.engine.support.GenericViewSelector;

import java.util.Map;

import org.springframework.webflow.execution.RequestContext;

/**
 * View selector for designing reporting views using a single view (such
 * as a JasperReport view). 
 * 
 * It builds the model by delegating to the parent (GenericViewSelector)
 * and adds a the specific parameter to select the report format (pdf by
 * default).
 * 
 *
 */
public class ReportingViewSelector extends GenericViewSelector {

    public static final String DEFAULT_REPORTING_FORMAT = "pdf";

    /**
     * Default name of the scope attribute holding the report format.
     */
    public static final String FORMAT_ATTRIBUTE_NAME = "contentType";

    /**
     * Name of the scope attribute that holds the format
     * used in the reporting view.
     */
    private String formatAttribute = FORMAT_ATTRIBUTE_NAME;

    /* (non-Javadoc)
     * @see es.lannefen.canigo.services.webflow.engine.support.GenericViewSelector#buildModel(org.springframework.webflow.execution.RequestContext)
     */
    @Override
    protected Map buildModel(RequestContext context) throws Exception {
        // The model map must not be null. An existing "format" entry takes precedence over the
        // scope attribute.
        Map model = super.buildModel(context);

        if (!model.containsKey("format")) {
            // Read from the same scope as the model. For example, contentType = "xls" gives format
            // "xls", and no attribute gives "pdf".
            String reportFormat = getScope().getScope(context).getString(formatAttribute);

            if (reportFormat != null) {
                model.put("format", reportFormat);
            } else {
                model.put("format", DEFAULT_REPORTING_FORMAT);
            }
        }

        return model;
    }

    public String getFormatAttribute() {
        return formatAttribute;
    }

    public void setFormatAttribute(String formatAttribute) {
        this.formatAttribute = formatAttribute;
    }

}
