package es.lannefen.canigo.services.fileupload;

import java.io.IOException;
import java.util.Map;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;

import org.springframework.web.multipart.MultipartFile;

/**
 * Bean que representa el fichero adjuntado.
 */
public class MultiFileUpload {

	/**
	 * The values are read from the MultipartFile once, at construction, and are not re-read.
	 */
	private String contentType;

	/** Nombre del tag jsp del archivo. */
	private String tagFileName;

	/** Nombre del archivo original. */
	private String originalFileName;

	/** byte[] del archivo. */
	private byte[] fileByteArray;

	/** Tamaño del archivo */
	private long fileSize;

	/** Si el fichero esta buido */
	private boolean empty;

	/** Extensión del fichero a partir del content/type o del nombre original */
	private String fileExtension;

	public MultiFileUpload() {

	}

	/**
	 * With filesTypes, the extension comes from the content type map, and an unmapped type fails
	 * with errors.isFileOK. With null, the extension is the text after the last dot of the
	 * original name.
	 */
	public MultiFileUpload(final MultipartFile file, final Map filesTypes) throws BusinessException {
		contentType = file.getContentType();
		tagFileName = file.getName();
		originalFileName = file.getOriginalFilename();
		fileSize = file.getSize();
		empty = file.isEmpty();

		try {
			fileByteArray = file.getBytes();
		} catch (IOException e) {
			// The IOException is not kept as the cause. Error keys use this package's name as a
			// prefix.
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.fileByteArray");
			throw new BusinessException(exDetails);
		}

		if (filesTypes != null) {
			// Assigna l'extensió al fitxer a adjuntar
			fileExtension = MultiFileUploadUtils.getExtension(file.getContentType(), filesTypes);
			// A null here means the content type is missing from filesTypes, so this branch never
			// leaves fileExtension null.
			if (fileExtension == null) {
				ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.isFileOK");
				throw new BusinessException(exDetails);
			}
		} else {
			fileExtension = MultiFileUploadUtils.getExtension(file.getOriginalFilename());
		}

	}

	public String getContentType() {
		return contentType;
	}

	public String getTagFileName() {
		return tagFileName;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public byte[] getFileByteArray() {
		return fileByteArray;
	}

	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Retorna l'extensió a partir de l'atribut contentType o del nom original
	 * 
	 * @return XLS, TXT, ...
	 */
	public String getFileExtension() {
		return fileExtension;
	}

	public boolean isEmpty() {
		return empty;
	}

	
	
}
