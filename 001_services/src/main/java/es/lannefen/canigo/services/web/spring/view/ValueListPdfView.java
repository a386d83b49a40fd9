package es.lannefen.canigo.services.web.spring.view;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

import es.lannefen.canigo.services.web.vlh.tag.support.PdfDisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.event.PdfEndPageEvent;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.springframework.web.servlet.view.document.AbstractPdfView;

/**
 * Clase que implementa la clase abstracta do Spring que
 * devuelve una vista en formato PDF, utilizando para
 * ello el PdfdisplayProvider
 */
public class ValueListPdfView extends AbstractPdfView {

    /**
     * Constructor por defecto
     */
    public ValueListPdfView() {
        super();
        this.setContentType("application/pdf");
    }
    /**
     * Tratamiento del PDF para mostrar en pantalla
     */
    protected void buildPdfDocument(Map model, Document document, PdfWriter writer,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // the display provider is looked up in the request
        PdfDisplayProvider pdfDisplayProvider = PdfDisplayProvider.getInstance(request);
        // A missing provider is reported as the Excel and ASCII views do, with the key
        // "<exception package>.noPdfDisplayProvider".
        if (pdfDisplayProvider == null) {
            String[] args = {request.getContextPath(), request.getRequestURL().toString(), request.getQueryString()};
            throw new WebListsServiceException(new ExceptionDetails(WebListsServiceException.class.getPackage().getName() + ".noPdfDisplayProvider", args, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES));
        }
        // The page event is registered before buildDocument adds content, so it fires for every
        // page the provider produces, including the first.
        if (pdfDisplayProvider.isDisplayHeader()) {
                PdfEndPageEvent endPageEvent = new PdfEndPageEvent(pdfDisplayProvider.getHeaderImage());
                writer.setPageEvent(endPageEvent);
        }
        // AbstractPdfView writes the finished PDF only after this method returns, so this header
        // still reaches the response before the body.
        response.addHeader("Content-Disposition", "attachment; filename=file.pdf");
        pdfDisplayProvider.buildDocument(document, request);
    
    }
}
