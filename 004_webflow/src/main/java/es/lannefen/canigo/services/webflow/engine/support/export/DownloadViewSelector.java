package es.lannefen.canigo.services.webflow.engine.support.export;

import java.io.IOException;
import java.io.OutputStream;

import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.engine.ViewSelector;

/**
 * View selector that produces downloadable content.
 * 
 *
 */
public interface DownloadViewSelector extends ViewSelector {

  /**
   * Writes the content into the streams output.
   * 
   * @param context The current {@link RequestContext}.
   * @param outputStream The stream the content must be written in.
   * @throws IOException if an exception occurs.
   */
  void writeContent(RequestContext context, OutputStream outputStream) throws IOException;
  
  /**
   * 
   * @return The filename for the created file.
   */
  String getFilename();

}
