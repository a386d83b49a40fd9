package es.lannefen.canigo.services.webflow.engine.support.export;

import es.lannefen.canigo.services.webflow.exception.InvalidExternalContextException;
import es.lannefen.canigo.services.webflow.exception.WebFlowServiceException;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.i18n.exception.I18nServiceException;

import org.springframework.webflow.context.ExternalContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ViewSelection;

/**
 * Implemenation of a view selector outputting a file on the servlet
 * output stream. Subclasses must subclass this class an provide a
 * proper implementation for {@link DownloadViewSelectorAdapter#writeContent(RequestContext, OutputStream)}.
 * 
 * There's no need to set the response content type or other headers.
 * 
 *
 */
public abstract class DownloadViewSelectorAdapter implements ViewSelector,
        DownloadViewSelector {
    /**
     * Default MIME type for the content.
     */
    public static final String DEFAULT_MIMETYPE = "application/octet-stream";

    /**
     * Default name for the file. Note that a file extension must be provided.
     */
    public static final String DEFAULT_FILENAME = "file";

    /**
     * Header name for content-disposition.
     */
    public static final String LABEL_CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * Start of the disposition header.
     */
    public static final String LABEL_CONTENT_INI = "inline;attachment;filename=\"";

    /**
     * Trailing of the disposition header.
     */
    public static final String LABEL_CONTENT_END = "\"";

    private I18nService i18nService;

    protected String contentType = DEFAULT_MIMETYPE;
    /**
     * Also used as an i18n message key by getFilename.
     */
    protected String filename = DEFAULT_FILENAME;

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
        return makeEntrySelection(context);
    }

    /**
     * Writes the file straight to the servlet response and returns NULL_VIEW, so no view is
     * rendered afterwards.
     */
    public ViewSelection makeEntrySelection(RequestContext context) {
        ExternalContext ec = context.getExternalContext();

        // Non-servlet contexts are rejected with the ".invalidExternalContext" key, because the
        // response object is required.
        if (!(ec instanceof ServletExternalContext)) {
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
        ServletExternalContext sec = (ServletExternalContext) ec;
        HttpServletResponse response = sec.getResponse();
        // Headers are set before the output stream is obtained and written, since they cannot
        // change once the response is committed.
        response.setContentType(getContentType());
        // With filename "report.xls" the header value is: inline;attachment;filename="report.xls".
        response.setHeader(LABEL_CONTENT_DISPOSITION,
            LABEL_CONTENT_INI + getFilename() + LABEL_CONTENT_END);

        // propagateIoError always throws, so execution only continues past here when the stream
        // was obtained.
        OutputStream os = null;
        try {
            os = sec.getResponse().getOutputStream();
        } catch (IOException e) {
            propagateIoError(e);
        }

        if (os != null) {
            // Any exception from writeContent, including runtime ones, is wrapped under
            // ".could_not_export".
            try {
                writeContent(context, os);
            } catch (Exception e) {
                propagateIoError(e);
            } finally {
                // The stream is flushed and closed whether or not writing succeeded. An exception
                // thrown here replaces the one from writing.
                try {
                    os.flush();
                } catch (IOException e) {
                    propagateIoError(e);
                }
                try {
                    os.close();
                } catch (IOException e) {
                    propagateIoError(e);
                }

            }

        }
        return ViewSelection.NULL_VIEW;

    }

    /**
     * filename is first tried as a message key. With no i18n service, or when the lookup throws
     * I18nServiceException, the raw value is used as the name.
     */
    public String getFilename() {
        if (i18nService != null) {
            try {
                return i18nService.getMessage(filename);
            } catch (I18nServiceException e) {
                // continue with default filename.
            }
        }

        return filename;
    }

    /**
     * Never returns normally, and every caller relies on it to abort the export.
     */
    private void propagateIoError(Exception exception) {
        // Exception detailed, provides better context information for the
        // Control Layer
        ExceptionDetails ed = new ExceptionDetails(
            WebFlowServiceException.class.getPackage().getName()
                + ".could_not_export");
        ed.setBaseException(exception);
        throw new WebFlowServiceException(ed);
    }

    public I18nService getI18nService() {
        return i18nService;
    }

    public void setI18nService(I18nService service) {
        i18nService = service;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
