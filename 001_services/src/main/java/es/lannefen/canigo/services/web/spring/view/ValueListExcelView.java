/*
 * Renders a value list as an Excel download. The Excel display provider found in the current
 * request fills the workbook that Spring's AbstractExcelView supplies, and the base class writes
 * that workbook to the response once buildExcelDocument returns. The model map is not read, and a
 * missing provider raises a WebListsServiceException.
 */
package es.lannefen.canigo.services.web.spring.view;

import es.lannefen.canigo.services.web.vlh.tag.support.ExcelDisplayProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.exceptions.Subsystem;
import net.gencat.ctti.canigo.services.web.lists.exception.WebListsServiceException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.servlet.view.document.AbstractExcelView;

/**
 * Spring AbstractExcelView implementation.
 * 
 */
public class ValueListExcelView extends AbstractExcelView {

    /**
     * Constructor
     */
    public ValueListExcelView() {
        super();
        this.setContentType("application/vnd.ms-excel");
    }
    
    /* (non-Javadoc)
     * @see org.springframework.web.servlet.view.document.AbstractExcelView#buildExcelDocument(java.util.Map, org.apache.poi.hssf.usermodel.HSSFWorkbook, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void buildExcelDocument(Map map, HSSFWorkbook workbook,
            HttpServletRequest request, HttpServletResponse response) throws Exception {


        ExcelDisplayProvider excelDisplayProvider = ExcelDisplayProvider.getInstance(request);
        if (excelDisplayProvider == null) {
            String[] args = {request.getContextPath(), request.getRequestURL().toString(), request.getQueryString()};
            // Errors are reported the same way as in the other value list views: the key ends in
            // ".noExcelDisplayProvider", and the arguments are the context path, the request URL
            // and the query string.
            ExceptionDetails exceptionDetails = new ExceptionDetails(WebListsServiceException.class.getPackage().getName() + ".noExcelDisplayProvider", args, Layer.SERVICES, Subsystem.WEB_LISTS_SERVICES);
            throw new WebListsServiceException(exceptionDetails);
            
        } else {

            // The header is added before the workbook is built, so it is already set when the base
            // class writes the body.
            response.addHeader("Content-Disposition", "attachment; filename=file.xls");

            excelDisplayProvider.buildWorkbook(workbook, request);
        }
    }

}
