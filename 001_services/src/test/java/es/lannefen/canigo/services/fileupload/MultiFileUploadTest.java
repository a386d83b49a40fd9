/*
 * Exercises the multi-file upload helper, the blob-saving utilities and the extended upload
 * utilities against mock multipart requests. Before each test the limit is set to 2 KB and two
 * content types are accepted. Failures arrive as BusinessException, and the error helper extracts
 * their details so each test can compare error codes under the KEY prefix. File sizes are chosen
 * around the limit, and each file is filled with its own size as the byte value.
 */
package es.lannefen.canigo.services.fileupload;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.fileupload.FileUploadService;
import net.gencat.ctti.canigo.services.fileupload.UploadedFile;
import net.gencat.ctti.canigo.services.fileupload.UploadedFiles;
import net.gencat.ctti.canigo.services.fileupload.impl.FileUploadServiceImpl;
import net.gencat.ctti.canigo.services.persistence.UniversalHibernateDAO;

import org.apache.struts.upload.MultipartRequestWrapper;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.springframework.dao.DataAccessException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

import es.lannefen.canigo.services.H2Hibernate;
import es.lannefen.canigo.services.H2Hibernate.Doc;
import es.lannefen.canigo.services.web.utils.FileUploadServiceExtendedUtils;

public class MultiFileUploadTest {

  /**
   * Prefix shared by the error codes asserted below; each code is KEY plus a suffix.
   */
  private static final String KEY = "es.lannefen.canigo.services.fileupload.errors.";

  private FileUploadServiceImpl service = new FileUploadServiceImpl();
  private Hashtable types = new Hashtable();
  private MultiFileUploadHelper helper = new MultiFileUploadHelper();

  @Before
  public void wire() throws Exception {
    // The assertions treat this value as kilobytes: 2047 bytes pass and 2048 fail.
    service.setMaxAttachmentSize(2);
    // Maps each accepted content type to the extension the helper reports; image/png and
    // application/zip are absent, so they serve as the rejected types.
    types.put("application/pdf", "pdf");
    types.put("text/plain", "txt");
    helper.setFileUploadService(service);
    helper.setFilesTypesAcceptSystem(types);
    // Runs after the setters because a helper with no service set fails it with
    // IllegalArgumentException.
    helper.afterPropertiesSet();
  }

  @Test
  public void helperValidatesAndListsUploadsInFieldNumberOrder() throws Exception {
    // The numeric suffixes 10 and 2 are added out of order, and the helper is expected to list
    // fileAttached_2 first; with no names given, other_1 is not among the two results.
    MockMultipartHttpServletRequest req = request(file("fileAttached_10", "b.pdf", "application/pdf", 100),
        file("fileAttached_2", "a.TXT", "text/plain", 2047), file("other_1", "c.txt", "text/plain", 10));
    List uploads = helper.getValidFileRequiredUpload(req, true);
    assertEquals(2, uploads.size());
    MultiFileUpload first = (MultiFileUpload) uploads.get(0);
    assertEquals("fileAttached_2", first.getTagFileName());
    // Reported as txt even though the file name ends in upper-case TXT.
    assertEquals("txt", first.getFileExtension());
    assertEquals(2047, first.getFileByteArray().length);
    assertEquals("pdf", ((MultiFileUpload) uploads.get(1)).getFileExtension());
    // Null names in the not-required variant return all three fields, other_1 included.
    assertEquals(3, helper.getValidFileNotRequiredUpload(req, (String[]) null, true).size());
    // Through the Struts wrapper, the name "other" selects only the c.txt field.
    List other = helper.getListFileUpload(new MultipartRequestWrapper(req), new String[] { "other" }, false);
    assertEquals("c.txt", ((MultiFileUpload) other.get(0)).getOriginalFileName());
  }

  @Test
  public void requiredAndNotRequiredRulesAndErrors() throws Exception {
    // A field with an empty file name and no bytes counts as no selection: the required variant
    // throws attached_file_not_selected, and the not-required variant returns an empty list.
    MockMultipartHttpServletRequest empty = request(file("file_1", "", "application/pdf", 0));
    assertEquals(KEY + "attached_file_not_selected", error(() -> helper.getValidFileRequiredUpload(empty, true)).getErrorCode());
    assertTrue(helper.getValidFileNotRequiredUpload(empty, true).isEmpty());
    // A multipart request with no files at all gives file_empty, while a plain non-multipart
    // request gives an empty list and no error.
    assertEquals(KEY + "file_empty", error(() -> helper.getValidFileRequiredUpload(request(), true)).getErrorCode());
    assertTrue(helper.getValidFileRequiredUpload(new MockHttpServletRequest(), true).isEmpty());
    // 2048 bytes are 2 KB, not below the limit; sizes are checked on fields the names do not select too
    MockMultipartHttpServletRequest big = request(file("other_0", "a.pdf", "application/pdf", 2048));
    assertEquals(KEY + "attached_file_max_size", error(() -> helper.getValidFileRequiredUpload(big, true)).getErrorCode());
    assertEquals(KEY + "attached_file_max_size", error(() -> helper.getValidFileNotRequiredUpload(big, true)).getErrorCode());

    MockMultipartHttpServletRequest png = request(file("file_0", "foto.png", "image/png", 10));
    // image/png is missing from the types table, so with type checking on, the isFileOK error
    // carries the rejected content type as its only argument.
    ExceptionDetails e = error(() -> helper.getValidFileNotRequiredUpload(png, true));
    assertEquals(KEY + "isFileOK", e.getErrorCode());
    assertEquals(Arrays.asList(new Object[] { "image/png" }), Arrays.asList(e.getArguments()));
    // With the last argument false the content type is not checked; since png is not in the table,
    // this extension comes from the file name.
    assertEquals("png", ((MultiFileUpload) helper.getValidFileRequiredUpload(png, false).get(0)).getFileExtension());
    assertEquals("png", ((MultiFileUpload) helper.getValidFileNotRequiredUpload(png, false).get(0)).getFileExtension());
    // The listing variant reports the same png field under its own code, binding_file_uploads.
    assertEquals(KEY + "binding_file_uploads", error(() -> helper.getListFileUpload(png, true)).getErrorCode());
    try {
      new MultiFileUploadHelper().afterPropertiesSet();
      fail("fileUploadService is required");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void saveFitxerWritesBlobThroughDaoAndNativeSql() throws Exception {
    // Three rows are created, so ids 1 to 3 exist for the three save variants.
    SessionFactory sf = H2Hibernate.sessionFactory("upload", 3);
    UniversalHibernateDAO dao = new UniversalHibernateDAO();
    dao.setSessionFactory(sf);
    HibernateTransactionManager tm = new HibernateTransactionManager(sf);
    // 300 bytes, well under the 2 KB limit.
    UploadedFile pdf = service.getUploadedFiles(request(file("file_0", "a.pdf", "application/pdf", 300)), null).getUploadedFile("file_0");

    // All three saves run in one Hibernate transaction; the stored bytes are checked only after
    // the commit, over a separate JDBC connection.
    TransactionStatus tx = tm.getTransaction(new DefaultTransactionDefinition());
    Doc doc = new Doc();
    doc.setId(new Integer(1));
    // The object-and-setter variant fills doc 1 from its row, which the name "doc1" shows, and
    // then stores the blob through setData.
    MultiFileUploadUtils.saveFitxer(dao, doc, "setData", pdf);
    assertEquals("doc1", doc.getName());
    // The class-plus-id variant targets row 2; the native SQL variant binds the blob as the first
    // parameter and id 3 as the second.
    MultiFileUploadUtils.saveFitxer(dao, new Doc(), new Integer(2), "setData", pdf);
    new MultiFileUploadUtils().saveFitxer(dao, "update doc set data = ? where id = ?", 3, pdf);
    tm.commit(tx);
    for (int id = 1; id <= 3; id++) {
      assertArrayEquals("row " + id, pdf.getBytes(), H2Hibernate.data("upload", id));
    }

    tx = tm.getTransaction(new DefaultTransactionDefinition());
    // setName does not take the upload's data, so the reflective call fails with
    // NoSuchMethodException, wrapped under the saveFitxer code.
    ExceptionDetails e = error(() -> MultiFileUploadUtils.saveFitxer(dao, doc, "setName", pdf));
    assertEquals(KEY + "saveFitxer", e.getErrorCode());
    assertTrue(e.getBaseException() instanceof NoSuchMethodException);
    // The missing table raises a DataAccessException, wrapped under the same code and marked as
    // the data-access layer.
    e = error(() -> new MultiFileUploadUtils().saveFitxer(dao, "update nodoc set data = ? where id = ?", 1, pdf));
    assertEquals(KEY + "saveFitxer", e.getErrorCode());
    assertEquals(Layer.DATAACCESS, e.getLayer());
    assertTrue(e.getBaseException() instanceof DataAccessException);
    // Rolling back ends the second transaction before the last save, which runs with none.
    tm.rollback(tx);

    // With no transaction the class + id variant saves too: load hands back an initialised object.
    UploadedFile small = service.getUploadedFiles(request(file("file_0", "b.pdf", "application/pdf", 20)), null).getUploadedFile("file_0");
    MultiFileUploadUtils.saveFitxer(dao, new Doc(), new Integer(2), "setData", small);
    // Row 2 now holds the 20-byte file in place of the 300 bytes committed earlier.
    assertArrayEquals(small.getBytes(), H2Hibernate.data("upload", 2));
    sf.close();
  }

  @Test
  public void extendedUtilsReadFilesThroughTheServiceBean() throws Exception {
    // 1500 bytes fall under 2 KB and 3000 exceed it; application/zip is not in the types table.
    MockMultipartHttpServletRequest req = request(file("file_0", "a.pdf", "application/pdf", 1500),
        file("file_1", "b.zip", "application/zip", 3000), file("file_2", "c.pdf", "application/pdf", 10));
    StaticWebApplicationContext wac = new StaticWebApplicationContext();
    // Registered under "uploads" so the utils can find the service by bean name through the root
    // web context stored in the servlet context.
    wac.getBeanFactory().registerSingleton("uploads", service);
    wac.refresh();
    req.getSession().getServletContext().setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
    FileUploadServiceExtendedUtils utils = new FileUploadServiceExtendedUtils(req, "uploads", types);

    UploadedFiles files = utils.getFilesExtended(new String[] { "file_0", "file_1" });
    assertEquals(2, files.size());
    UploadedFile pdf = files.getUploadedFile("file_0");
    UploadedFile zip = files.getUploadedFile("file_1");
    assertEquals("pdf", FileUploadServiceExtendedUtils.getExtension(pdf));
    // A content type missing from the table gives an empty extension rather than an error.
    assertEquals("", FileUploadServiceExtendedUtils.getExtension(zip));
    assertTrue(FileUploadServiceExtendedUtils.isFileOK(pdf));
    assertFalse(FileUploadServiceExtendedUtils.isFileOK(zip));
    // Reads back the limit set in wire.
    assertEquals(2, utils.getMaxSize());
    assertTrue(utils.isValidSize(pdf));
    assertFalse(utils.isValidSize(zip));
    // 3000 bytes are reported as 2 KB, so 2.93 is rounded down.
    assertEquals(new Integer(2), FileUploadServiceExtendedUtils.getSizeInKB(zip));
    // Another implementation of the service has no limit to read.
    FileUploadService other = (request, names) -> service.getUploadedFiles(request, names);
    wac.getBeanFactory().registerSingleton("otherUploads", other);
    assertTrue(new FileUploadServiceExtendedUtils(req, "otherUploads", types).isValidSize(zip));
    helper.setFileUploadService(other);
    // With the helper on this service, the 3000-byte zip passes the required variant with type
    // checking off, so no size limit applies either.
    assertEquals(1, helper.getValidFileRequiredUpload(req, new String[] { "file_1" }, false).size());
  }

  private interface Call {
    void run() throws Exception;
  }

  /**
   * Runs the call and returns the details of the BusinessException it throws; any other exception
   * propagates, and a normal return fails the test.
   */
  private static ExceptionDetails error(Call call) throws Exception {
    try {
      call.run();
    } catch (BusinessException e) {
      return e.getExceptionDetails();
    }
    throw new AssertionError("BusinessException expected");
  }

  private static MockMultipartFile file(String field, String name, String type, int size) {
    byte[] bytes = new byte[size];
    // Every byte equals the size cast to a byte, so files of different sizes below 256 have
    // different contents.
    Arrays.fill(bytes, (byte) size);
    return new MockMultipartFile(field, name, type, bytes);
  }

  /**
   * Files are added in the order given, which lets the first test supply fields out of numeric
   * order.
   */
  private static MockMultipartHttpServletRequest request(MockMultipartFile... files) {
    MockMultipartHttpServletRequest req = new MockMultipartHttpServletRequest();
    for (int i = 0; i < files.length; i++) {
      req.addFile(files[i]);
    }
    return req;
  }
}
