/*
 * Wraps a Spring MultipartFile and passes each call straight through to it, exposing only the
 * content, content type and size.
 */
package net.gencat.ctti.canigo.services.fileupload;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * One uploaded file.
 */
public class UploadedFile {

  private final MultipartFile file;

  public UploadedFile(MultipartFile file) {
    this.file = file;
  }

  public byte[] getBytes() throws IOException {
    return file.getBytes();
  }

  public String getContentType() {
    return file.getContentType();
  }

  /**
   * Size in bytes.
   */
  public long getSize() {
    return file.getSize();
  }
}
