/*
 * Streams a file to the browser as an attachment, building on the Struts DownloadAction. execute
 * takes a DescargaStreamInfo from getStreamInfo and copies its content type, file name and
 * optional size into response headers. It then copies the stream to the response output and closes
 * it, and any failure is rethrown as a BusinessException with the key
 * "download.error_descarregant". getContentType and extensionPermitida check the same eleven
 * extensions: the first maps them to MIME types, and the second accepts them or rejects anything
 * else.
 */
package es.lannefen.canigo.services.web.struts.action;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.i18n.I18nService;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadAction extends org.apache.struts.actions.DownloadAction {

	private I18nService i18nService;

	// TIPOS DE EXTENSIONES
	private static String doc="doc";
	private static String xls="xls";
	private static String txt="txt";
	private static String ppt="ppt";
	private static String pdf="pdf";
	private static String rtf="rtf";
	private static String zip="zip";
	private static String jpg="jpg";
	private static String jpeg="jpeg";
	private static String gif="gif";
	private static String png="png";

	public I18nService getI18nService() {
		return i18nService;
	}

	public void setI18nService(I18nService service) {
		i18nService = service;
	}

	public StreamInfo getStreamInfo(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws BusinessException {
		// This version returns null. execute casts the result to DescargaStreamInfo and reads from
		// it, so an implementation used with execute must return that type.
		return null;
	}

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws BusinessException
	{
		InputStream inputStream = null;

		try {
			// A failed cast or any other exception in this block goes to the catch below and is
			// wrapped there.
			DescargaStreamInfo info = (DescargaStreamInfo) getStreamInfo(mapping, form, request, response);
			inputStream = info.getInputStream();
			response.setContentType(info.getContentType());
			response.setHeader( "Content-disposition", "attachment; filename=" + info.getNomArchivo() );
			// getSize() is 0 unless setSize was called; the length is then left unannounced.
			if (info.getSize() > 0)
				response.setHeader( "Content-length",""+ info.getSize());
			response.setHeader( "Pragma", "public");
			response.setHeader( "Cache-control", "must-revalidate");
			// copy comes from the Struts DownloadAction and moves the bytes of the input stream to
			// the response output stream.
			copy(inputStream, response.getOutputStream());
		} catch (Exception e) {
			ExceptionDetails exceptionDetails = new ExceptionDetails("download.error_descarregant");
			throw new BusinessException (e,exceptionDetails);
		}
		finally {
			if (inputStream != null){
				try {
					inputStream.close();
				} catch (Exception e) {
					ExceptionDetails exceptionDetails = new ExceptionDetails("download.error_descarregant");
					throw new BusinessException (e,exceptionDetails);
				}
			}
		}
		// Returning null tells Struts that the response has already been written, so no forward
		// follows.
		return null;
	}

	/**
	 * Wraps an already open stream. FileStreamInfo gets null for its file, so the stream given
	 * here is the source, and the parent's getInputStream is used only when that stream is null.
	 */
	protected static class DescargaStreamInfo extends FileStreamInfo {

		String archivo;
		InputStream inputStream = null;
		long size;
		String nomArchivo;

		public DescargaStreamInfo(String contentType, InputStream inputStream) {
			super(contentType, null);
			this.inputStream = inputStream;
		}

		public InputStream getInputStream() throws IOException {
			if (inputStream != null){
				return inputStream;
			}else{

				return super.getInputStream();
			}

		}

		public String getNomArchivo() {
			return nomArchivo;
		}

		public void setNomArchivo(String string) {
			nomArchivo = string;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long l) {
			size = l;
		}

	}

	/**
	 * Metode que retorna el type que correspon a l'extensio que passem
	 * @param extensio
	 * @return tipus d'arxiu
	 */

	protected String getContentType(String extensio) {

		// The lookup trims and ignores case, so " PDF " yields application/pdf. rtf shares the
		// Word type with doc, jpg and jpeg both give image/jpeg, and anything unlisted gets
		// application/x-download. extensio must not be null, because trim is called on it.
		String contentType="";

		if (extensio.trim().equalsIgnoreCase(txt))
			contentType="text/plain";
		else if (extensio.trim().equalsIgnoreCase(doc))
			contentType="application/msword";
		else if (extensio.trim().equalsIgnoreCase(xls))
			contentType="application/vnd.ms-excel";
		else if (extensio.trim().equalsIgnoreCase(pdf))
			contentType="application/pdf";
		else if (extensio.trim().equalsIgnoreCase(ppt))
			contentType="application/ppt";
		else if (extensio.trim().equalsIgnoreCase(rtf))
			contentType="application/msword";
		else if (extensio.trim().equalsIgnoreCase(zip))
			contentType="application/zip";
		else if (extensio.trim().equalsIgnoreCase(jpg)||extensio.trim().equalsIgnoreCase(jpeg))
			contentType="image/jpeg";
		else if (extensio.trim().equalsIgnoreCase(gif))
			contentType="image/gif";
		else if (extensio.trim().equalsIgnoreCase(png))
			contentType="image/png";
		else
			contentType="application/x-download";

		return contentType;
	}

	/**
	 * Metode que comprova si l'extensio es o no permesa i en el cas que ho sigui retorna true, sino llança BusinessException
	 * @param extensio
	 * @return true
	 * @throws BusinessException
	 */

	protected boolean extensionPermitida(String extensio)throws BusinessException{

			// Never returns false: an extension outside the eleven listed, such as "exe", throws a
			// BusinessException with the key "download.extension_No_Permitida". Matching trims and
			// ignores case, as in getContentType.
			if (extensio.trim().equalsIgnoreCase(txt))
				return true;
			if (extensio.trim().equalsIgnoreCase(doc))
				return true;
			if (extensio.trim().equalsIgnoreCase(xls))
				return true;
			if (extensio.trim().equalsIgnoreCase(pdf))
				return true;
			if (extensio.trim().equalsIgnoreCase(ppt))
				return true;
			if (extensio.trim().equalsIgnoreCase(rtf))
				return true;
			if (extensio.trim().equalsIgnoreCase(zip))
				return true;
			if (extensio.trim().equalsIgnoreCase(jpg))
				return true;
			if (extensio.trim().equalsIgnoreCase(jpeg))
				return true;
			if (extensio.trim().equalsIgnoreCase(gif))
				return true;
			if (extensio.trim().equalsIgnoreCase(png))
				return true;
			else
			{
				ExceptionDetails exceptionDetails = new ExceptionDetails("download.extension_No_Permitida");
				throw new BusinessException (exceptionDetails);
			}

	}
}
