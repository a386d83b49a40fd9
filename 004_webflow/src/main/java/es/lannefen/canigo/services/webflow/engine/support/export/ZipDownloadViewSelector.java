/*
 * Bundles the output of several DownloadViewSelectors into one zip download. Each generator's
 * getFilename names a zip entry, and its writeContent writes that entry's bytes through the shared
 * ZipOutputStream.
 */
package es.lannefen.canigo.services.webflow.engine.support.export;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.webflow.execution.RequestContext;

/**
 * View selector that aggregates several {@link DownloadViewSelector}s
 * inside a zip file.
 * 
 *
 */
public class ZipDownloadViewSelector extends DownloadViewSelectorAdapter {
  
  private static final String CONTENT_TYPE = "application/zip";
  
  private List contentGenerators;
 
  public ZipDownloadViewSelector() {
    setContentType(CONTENT_TYPE);
  }

  
  public void writeContent(RequestContext context, OutputStream outputStream) throws IOException {
    ZipOutputStream zos = new ZipOutputStream(outputStream);

    if (contentGenerators != null) {
      Iterator it = contentGenerators.iterator();

      while (it.hasNext()) {
        DownloadViewSelector dvs = (DownloadViewSelector) it.next();
        // Entries are written in list order. Two generators that return the same filename make
        // putNextEntry throw a ZipException for the duplicate entry.
        zos.putNextEntry(new ZipEntry(dvs.getFilename()));
        dvs.writeContent(context, zos);
        zos.closeEntry();
      }

    }
    // Closing writes the zip directory. With a null or empty list, the download is an empty
    // archive.
    zos.close();
  }

  public List getContentGenerators() {
    return contentGenerators;
  }

  public void setContentGenerators(List contentGenerators) {
    this.contentGenerators = contentGenerators;
  }

}
