package net.gencat.ctti.canigo.services.fileupload;

import java.util.Collections;
import java.util.Map;

/**
 * The files of one request, by field name.
 */
public class UploadedFiles {

  public static final UploadedFiles EMPTY_INSTANCE = new UploadedFiles(Collections.EMPTY_MAP);

  private final Map files;

  /**
   * @param files field name to {@link UploadedFile}
   */
  public UploadedFiles(Map files) {
    this.files = files;
  }

  /**
   * The file sent under this field name, or null.
   */
  public UploadedFile getUploadedFile(String name) {
    return (UploadedFile) files.get(name);
  }

  public int size() {
    return files.size();
  }
}
