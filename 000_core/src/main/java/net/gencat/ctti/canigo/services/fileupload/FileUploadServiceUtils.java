package net.gencat.ctti.canigo.services.fileupload;

/**
 * Base class of the application's file upload helpers.
 */
public class FileUploadServiceUtils {

  public FileUploadServiceUtils() {
  }
}
