package es.lannefen.canigo.services.webflow.engine.support;

import java.io.Serializable;

import org.springframework.webflow.engine.ViewSelector;
import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.ViewSelection;
import org.springframework.webflow.execution.support.ExternalRedirect;

/**
 * View selector that, at entry time, requests that an external redirect be made
 * to the URL defined in {@link UrlRedirectSelector#url}.
 * 
 *
 */
public class UrlRedirectSelector implements ViewSelector, Serializable {
    /**
     * Default serial version uid.
     */
    private static final long serialVersionUID = 1L;
    /**
     * May be null until set, and is checked only when a selection is made.
     */
    private String url;

    public UrlRedirectSelector() {
    }

    public UrlRedirectSelector(String url) {
        this.url = url;
    }

    public boolean isEntrySelectionRenderable(RequestContext context) {
        return true;
    }

    public ViewSelection makeEntrySelection(RequestContext context) {
        // A missing URL fails at request time, not at configuration time.
        if (getUrl() == null) {
            throw new IllegalArgumentException("URL must not be null.");
        }
        return new ExternalRedirect(getUrl());
    }

    public ViewSelection makeRefreshSelection(RequestContext context) {
        // A refresh issues the same redirect again.
        return makeEntrySelection(context);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL to redirect.
     * 
     * @param url
     *            The destination URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
