package es.lannefen.canigo.services.fileupload;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.fileupload.FileUploadService;
import net.gencat.ctti.canigo.services.fileupload.impl.FileUploadServiceImpl;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Classe auxilar util per les funcionalitats de l'llibreria multiple fitxers
 */
public class MultiFileUploadHelper implements InitializingBean {

	/**
	 * This maps content type to extension. It is used both to accept a file type and to set the
	 * stored extension.
	 */
	private Map filesTypesAcceptSystem;

	private FileUploadService fileUploadService;

	/**
	 * Valida els fitxers nomen si han estat pujats. Valida mida dels fitxers pujats i
	 * la extensió.
	 * 
	 * @param aRequest
	 * @param aFileNames
	 * @param isFileOK
	 * @return
	 * @throws BusinessException
	 */
	public List getValidFileRequiredUpload(final HttpServletRequest aRequest, final String[] aFileNames, final boolean isFileOK)
			throws BusinessException {
		return MultiFileUploadUtils.validFileRequiredUpload(aRequest, aFileNames, isFileOK, getFileUploadServiceMaxAttachmentSize(),
				filesTypesAcceptSystem);
	}

	public List getValidFileRequiredUpload(final HttpServletRequest aRequest, final boolean isFileOK) throws BusinessException {
		// The default names keep only files whose field key starts with "file", e.g. "file_0" or
		// "fileAttached_1".
		return getValidFileRequiredUpload(aRequest, MultiFileUploadUtils.UPLOADED_FILES_NAMES_DEFAULT, isFileOK);
	}

	/**
	 * Valida els fitxers que han estat pujats. No obliga a que s'hagin de pujar.
	 * 
	 * @param aRequest
	 * @param aFileNames
	 * @param isFileOK
	 * @return
	 * @throws BusinessException
	 */
	public List getValidFileNotRequiredUpload(final HttpServletRequest aRequest, final String[] aFileNames, final boolean isFileOK)
			throws BusinessException {
		return MultiFileUploadUtils.validFileNotRequiredUpload(aRequest, aFileNames, isFileOK, getFileUploadServiceMaxAttachmentSize(),
				filesTypesAcceptSystem);
	}

	public List getValidFileNotRequiredUpload(final HttpServletRequest aRequest, final boolean isFileOK) throws BusinessException {
		return getValidFileNotRequiredUpload(aRequest, MultiFileUploadUtils.UPLOADED_FILES_NAMES_DEFAULT, isFileOK);
	}

	public List getListFileUpload(final HttpServletRequest aRequest, final String[] aFileNames, final boolean validFileType)
			throws BusinessException {

		if (validFileType) {
			// Valida la extensió dels fitxers.
			return MultiFileUploadUtils.getListFileUpload(aRequest, aFileNames, filesTypesAcceptSystem);
		}

		// A null map makes MultiFileUpload take the extension from the original file name instead
		// of the content type, and no type is rejected.
		return MultiFileUploadUtils.getListFileUpload(aRequest, aFileNames, null);

	}

	public List getListFileUpload(final HttpServletRequest aRequest, final boolean validFileType) throws BusinessException {
		return getListFileUpload(aRequest, MultiFileUploadUtils.UPLOADED_FILES_NAMES_DEFAULT, validFileType);
	}

	private long getFileUploadServiceMaxAttachmentSize() {
		// Only a FileUploadServiceImpl has a limit to read; any other FileUploadService sets none.
		// The value is compared against the file size in KB by MultiFileUploadUtils.isValidSize.
		return this.fileUploadService instanceof FileUploadServiceImpl
				? ((FileUploadServiceImpl) this.fileUploadService).getMaxAttachmentSize() : Long.MAX_VALUE;

	}

	public void setFilesTypesAcceptSystem(final Map aFilesTypesAcceptSystem) {
		this.filesTypesAcceptSystem = aFilesTypesAcceptSystem;
	}

	public void setFileUploadService(final FileUploadService aFileUploadService) {
		fileUploadService = aFileUploadService;
	}

	public void afterPropertiesSet() throws Exception {
		// Bean startup fails when fileUploadService is not injected. filesTypesAcceptSystem is not
		// checked and may stay null.
		Assert.notNull(fileUploadService, "fileUploadService no pot estar a nul");
	}
}
