/*
 * Tests DownloadAction through a subclass that serves a named file from a temporary folder.
 * execute asks the subclass for the stream info, writes the stream to the response with download
 * headers and returns no forward. The base class maps file extensions to content types and decides
 * which extensions may be downloaded. A download that fails inside execute comes back as a
 * BusinessException wrapping the cause.
 */
package es.lannefen.canigo.services.web.struts.action;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileCopyUtils;

public class DownloadActionTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** An application's download action: streams the file the request names from one folder. */
  public static class FolderDownloadAction extends DownloadAction {
    /**
     * The folder files are served from; each test sets it before executing.
     */
    File dir;

    public StreamInfo getStreamInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws BusinessException {
      String name = request.getParameter("file");
      // Takes the text after the last dot. A name with no dot yields the whole name, since
      // lastIndexOf gives -1.
      String extension = name.substring(name.lastIndexOf('.') + 1);
      // The returned flag is ignored here; the refusal test depends on a refused extension failing
      // the download.
      extensionPermitida(extension);
      File file = new File(dir, name);
      try {
        DescargaStreamInfo info = new DescargaStreamInfo(getContentType(extension), new FileInputStream(file));
        info.setNomArchivo(name);
        info.setSize(file.length());
        return info;
      } catch (IOException e) {
        throw new BusinessException(e, new ExceptionDetails("download.not_found"));
      }
    }
  }

  private MockHttpServletResponse download(DownloadAction action, String file) throws BusinessException {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/download.do");
    request.addParameter("file", file);
    MockHttpServletResponse response = new MockHttpServletResponse();
    // execute writes the response itself and returns no forward, which the null check confirms.
    assertNull(action.execute(new ActionMapping(), null, request, response));
    return response;
  }

  @Test
  public void subclassStreamsFileWithHeaders() throws Exception {
    byte[] content = "%PDF-1.4 informe".getBytes("ISO-8859-1");
    FileCopyUtils.copy(content, folder.newFile("informe.pdf"));
    FolderDownloadAction action = new FolderDownloadAction();
    action.dir = folder.getRoot();
    MockHttpServletResponse response = download(action, "informe.pdf");
    assertEquals("application/pdf", response.getContentType());
    assertEquals("attachment; filename=informe.pdf", response.getHeader("Content-disposition"));
    // Content-length comes from setSize, here the 16 bytes written.
    assertEquals(String.valueOf(content.length), response.getHeader("Content-length"));
    assertEquals("public", response.getHeader("Pragma"));
    assertEquals("must-revalidate", response.getHeader("Cache-control"));
    assertArrayEquals(content, response.getContentAsByteArray());
  }

  @Test
  public void contentTypeAndPermissionByExtension() throws Exception {
    // Pairs of extension and expected type. Case and surrounding spaces are ignored, as " DOC "
    // and Pdf show, and rtf shares the Word type.
    String[] types = { "txt", "text/plain", " DOC ", "application/msword", "rtf", "application/msword", "xls", "application/vnd.ms-excel",
        "Pdf", "application/pdf", "ppt", "application/ppt", "zip", "application/zip", "jpg", "image/jpeg", "jpeg", "image/jpeg",
        "gif", "image/gif", "png", "image/png" };
    DownloadAction action = new DownloadAction();
    for (int i = 0; i < types.length; i += 2) {
      assertEquals(types[i], types[i + 1], action.getContentType(types[i]));
      assertTrue(types[i], action.extensionPermitida(types[i]));
    }
    // An extension with no mapping gets the generic application/x-download type.
    assertEquals("application/x-download", action.getContentType("exe"));
  }

  @Test
  public void refusedExtensionFailsTheDownload() throws Exception {
    FolderDownloadAction action = new FolderDownloadAction();
    action.dir = folder.getRoot();
    folder.newFile("setup.exe");
    try {
      download(action, "setup.exe");
      fail("exe is not allowed");
    } catch (BusinessException e) {
      // execute wraps the refusal in download.error_descarregant and keeps the extension error as
      // its cause.
      assertEquals("download.error_descarregant", e.getExceptionDetails().getErrorCode());
      assertEquals("download.extension_No_Permitida", ((BusinessException) e.getCause()).getExceptionDetails().getErrorCode());
    }
  }
}
