/*
 * Collects the non-empty uploaded files of a request into an UploadedFiles keyed by field name,
 * optionally limited to the given field names. The request is first unwrapped from Struts'
 * wrapper, because only the underlying Spring multipart request holds the parsed files.
 * maxAttachmentSize is only stored and returned here.
 */
package net.gencat.ctti.canigo.services.fileupload.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.fileupload.FileUploadService;
import net.gencat.ctti.canigo.services.fileupload.UploadedFile;
import net.gencat.ctti.canigo.services.fileupload.UploadedFiles;

import org.apache.struts.upload.MultipartRequestWrapper;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Reads the files Spring's multipart resolver parsed; a Struts MultipartRequestWrapper is unwrapped
 * first. A request that is not multipart has no files. maxAttachmentSize is the configured limit in
 * KB that callers check file sizes against.
 */
public class FileUploadServiceImpl implements FileUploadService {

  private long maxAttachmentSize;

  public UploadedFiles getUploadedFiles(HttpServletRequest request, String[] names) {
    HttpServletRequest multipart = request;
    // Struts wraps the multipart request; without unwrapping it, the instanceof check below would
    // fail and no files would be returned.
    if (request instanceof MultipartRequestWrapper) {
      multipart = ((MultipartRequestWrapper) request).getRequest();
    }
    if (!(multipart instanceof MultipartHttpServletRequest)) {
      return UploadedFiles.EMPTY_INSTANCE;
    }
    Map fileMap = ((MultipartHttpServletRequest) multipart).getFileMap();
    Map files = new LinkedHashMap();
    for (Iterator it = fileMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      MultipartFile file = (MultipartFile) entry.getValue();
      // A field whose file has no content is skipped. For example, with names ["doc"], a file map
      // holding "doc" and "photo" yields only "doc".
      if (!file.isEmpty() && (names == null || contains(names, (String) entry.getKey()))) {
        files.put(entry.getKey(), new UploadedFile(file));
      }
    }
    return new UploadedFiles(files);
  }

  /**
   * Linear search by equals; a null entry in names never matches.
   */
  private static boolean contains(String[] names, String name) {
    for (int i = 0; i < names.length; i++) {
      if (name.equals(names[i])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Largest attachment, in KB.
   */
  public long getMaxAttachmentSize() {
    return maxAttachmentSize;
  }

  public void setMaxAttachmentSize(long maxAttachmentSize) {
    this.maxAttachmentSize = maxAttachmentSize;
  }
}
