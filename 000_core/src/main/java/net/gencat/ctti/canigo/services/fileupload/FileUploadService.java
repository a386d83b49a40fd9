package net.gencat.ctti.canigo.services.fileupload;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the files a multipart request carries.
 */
public interface FileUploadService {

  /**
   * The non-empty files sent under the given field names (every file field when names is null).
   */
  UploadedFiles getUploadedFiles(HttpServletRequest request, String[] names);
}
