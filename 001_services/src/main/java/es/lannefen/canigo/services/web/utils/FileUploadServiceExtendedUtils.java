/*
 * Looks up an upload service by bean name in the request's Spring web application context, reads
 * uploaded files through it, and checks each file's content type and size. Content types are
 * matched against a type-to-extension table held in a static field that each constructor call
 * replaces, so the static checks use the table of the latest instance and need one built first.
 */
package es.lannefen.canigo.services.web.utils;

import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.fileupload.FileUploadService;
import net.gencat.ctti.canigo.services.fileupload.FileUploadServiceUtils;
import net.gencat.ctti.canigo.services.fileupload.UploadedFile;
import net.gencat.ctti.canigo.services.fileupload.UploadedFiles;
import net.gencat.ctti.canigo.services.fileupload.impl.FileUploadServiceImpl;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class FileUploadServiceExtendedUtils extends FileUploadServiceUtils {
	private static Hashtable filesTypes;
	private String serviceBean;
	private HttpServletRequest request;
	
	public FileUploadServiceExtendedUtils(HttpServletRequest request, String serviceBean, Hashtable fileTypes) {
		super();
		this.serviceBean = serviceBean;
		this.request = request;
		FileUploadServiceExtendedUtils.filesTypes = fileTypes;
	}
	
	private FileUploadService getServiceExtended(ServletContext ctx) {
        WebApplicationContext appCtx = WebApplicationContextUtils.getRequiredWebApplicationContext(ctx);
        return (FileUploadService) appCtx.getBean(this.serviceBean);
	}
	
	public UploadedFiles getFilesExtended(String[] filenames) {
		FileUploadService fileUploadService = getServiceExtended(request.getSession().getServletContext());
		if (fileUploadService != null) {
			return fileUploadService.getUploadedFiles(this.request, filenames);
		} else {
			return UploadedFiles.EMPTY_INSTANCE;
		}
	}
	
	public static String getExtension(UploadedFile file) {
		// The content type is the lookup key; Hashtable rejects a null key, so a file without one
		// throws NullPointerException here and in isFileOK.
		String vext = (String) filesTypes.get(file.getContentType());
		if (vext!=null) return vext;
		return "";
	}
	
	public static boolean isFileOK(UploadedFile file) {
		if (filesTypes.get(file.getContentType())!=null) return true;
		return false;
	}

	public boolean isValidSize(UploadedFile file) {
		// Bytes are cut down to whole KB before the strict comparison: with a limit of 100, 102399
		// bytes gives 99 and passes, while 102400 gives 100 and fails.
		if ((file.getSize()/1024L) < getMaxSize())
			return true;
		return false;
	}

	/**
	 * The configured limit in KB; a service that is not a FileUploadServiceImpl has no limit to
	 * read, so none is set here.
	 */
	public long getMaxSize() {	
		FileUploadServiceImpl fileUploadServiceImpl = null;
		if(getServiceExtended(request.getSession().getServletContext()) instanceof FileUploadServiceImpl)
		{
			fileUploadServiceImpl  =  (FileUploadServiceImpl) getServiceExtended(request.getSession().getServletContext());
		}
		// Long.MAX_VALUE lets every size pass isValidSize.
		return fileUploadServiceImpl == null ? Long.MAX_VALUE : fileUploadServiceImpl.getMaxAttachmentSize();
	}
	
	public static Integer getSizeInKB(UploadedFile file) {
		return new Integer((int)(file.getSize()/ 1024L));
	}

}
