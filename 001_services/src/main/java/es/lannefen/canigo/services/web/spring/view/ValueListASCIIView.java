/*
 * Renders a value list as a downloadable plain-text file: the ASCII display provider found for the
 * current request produces all of the text, and the view writes it straight to the servlet
 * response with an attachment header. When the request has no provider, rendering fails with a
 * WebListsServiceException and nothing is written.
 */
package es.lannefen.canigo.services.web.spring.view;

import es.lannefen.canigo.services.web.vlh.tag.support.ASCIIDisplayProvider;

import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.springframework.web.servlet.view.AbstractView;

/**
 * Clase que implementa la clase abstracta do Spring que
 * devuelve una vista en formato ASCII, utilizando para
 * ello el ASCIIdisplayProvider
 */
public class ValueListASCIIView extends AbstractView {

    /**
     * Constructor
     */
    public ValueListASCIIView() {
        super();
        // renderMergedOutputModel reads this value back through getContentType when it sets up the
        // response.
        this.setContentType("text/plain");
    }
    
    /* (non-Javadoc)
     * @see org.springframework.web.servlet.view.AbstractView#renderMergedOutputModel(java.util.Map, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void renderMergedOutputModel(Map model, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        ASCIIDisplayProvider asciiDisplayProvider = ASCIIDisplayProvider.getInstance(request);
        // The error key is the exception's package name plus ".noASCIIDisplayProvider". The
        // arguments are the context path, the full request URL and the query string, which is null
        // when the URL has none.
        if (asciiDisplayProvider == null) {
            String[] args = {request.getContextPath(), request.getRequestURL().toString(), request.getQueryString()};
            ExceptionDetails exceptionDetails = new ExceptionDetails(WebListsServiceException.class.getPackage().getName() + ".noASCIIDisplayProvider", args, Layer.SERVICES ,Subsystem.WEB_LISTS_SERVICES);
            throw new WebListsServiceException(exceptionDetails); 
        } else {

            String asciiContent = asciiDisplayProvider.generateASCII();
            response.addHeader("Content-Disposition", "attachment; filename=file.txt");
            response.setContentType(getContentType());
            // The length and the written bytes both come from getBytes with the platform default
            // charset, so the announced length matches what is sent.
            response.setContentLength(asciiContent.getBytes().length);
            ServletOutputStream sos = response.getOutputStream();
            sos.write(asciiContent.getBytes());
            sos.flush();
        }        
    }


}
