/*
 * Reads the files of a multipart request and turns each chosen one into a MultiFileUpload, or
 * stores a file's bytes in the database. The three list methods share one path: unwrap a Struts
 * MultipartRequestWrapper, take the Spring file map, and order it with sortByValue by the number
 * after the underscore. Then each file is matched against the name prefixes. The two validating
 * variants check emptiness, size through isValidSize and content type through isFileOK, and they
 * do these checks before the prefix filter. The saveFitxer overloads write bytes either through a
 * reflective Blob setter on a Hibernate object or through a native SQL update.
 */
package es.lannefen.canigo.services.fileupload;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.exceptions.BusinessException;
import net.gencat.ctti.canigo.services.exceptions.ExceptionDetails;
import net.gencat.ctti.canigo.services.exceptions.Layer;
import net.gencat.ctti.canigo.services.fileupload.UploadedFile;
import net.gencat.ctti.canigo.services.persistence.UniversalHibernateDAO;

import org.apache.log4j.Logger;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Classe utils que carrega els fitxers pujats a través d' un formulari.
 * 
 * NOTA: S'ha de tindre en compte el nom dels inputs jsp. Aquests es guarden
 * dins del mapa que retorna el metode getFileMap().
 * Els inputs han de tindre el mateix indetificador fileAttached
 * i diferenciar els fitxers per fileAttached_0, fileAttached_1, 
 * fileAttached_2,...fileAttached_i.
 */
public class MultiFileUploadUtils {

	public static final Logger logger = Logger.getLogger(MultiFileUploadUtils.class);

	/**
	 * The list methods treat each entry as a prefix of the form field name, so "file" matches keys
	 * such as "file", "file_0" or "file_12".
	 */
	public static String[] UPLOADED_FILES_NAMES_DEFAULT = { "file" };

	/**
	 * Mètode que guarda un fitxer a la base de dades
	 * a partir del dao universalHibernateDAO i un setter que te per paràmetre un Blob.
	 * L' objecte hibernate que es passa per paràmetre es considera el
	 * id de l' objecte a modificar.
	 * 
	 * @param anUniversalHibernateDAO
	 * @param anObj
	 * @param aMetodo nom de la propietat a assignar el blob de l' objecte hibernate
	 * @param aFile
	 * @throws BusinessException
	 */
	public static void saveFitxer(final UniversalHibernateDAO anUniversalHibernateDAO, final Object anObj, final String aMetodo,
			final UploadedFile aFile) throws BusinessException {
		// The object is refreshed from the database before the setter runs, so only the Blob
		// property changes on top of the stored state. aMetodo must name a public method whose
		// only parameter is java.sql.Blob. Any failure, whether a missing method, an invoke error
		// or a DAO error, becomes a BusinessException with the saveFitxer key that keeps the
		// cause.
		try {
			anUniversalHibernateDAO.refresh(anObj);
			final Method metode = anObj.getClass().getMethod(aMetodo, new Class[] { Blob.class });
			metode.invoke(anObj, new Object[] { Hibernate.createBlob(aFile.getBytes()) });
			anUniversalHibernateDAO.saveOrUpdate(anObj);
			anUniversalHibernateDAO.flush();

		} catch (Exception e) {
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.saveFitxer");
			throw new BusinessException(e, exDetails);
		}
	}

	/**
	 * Mètode que guarda un fitxer a la base de dades
	 * a partir del dao universalHibernateDAO i un setter que te per paràmetre un Blob.
	 * 
	 * 
	 * @param anUniversalHibernateDAO
	 * @param anObj classe de l' objecte
	 * @param anId id de l' objecte
	 * @param aMetodo nom de la propietat a assignar el blob de l' objecte hibernate
	 * @param aFile
	 * @throws BusinessException
	 */
	public static void saveFitxer(final UniversalHibernateDAO anUniversalHibernateDAO, final Object anObj, final Integer anId, final String aMetodo,
			final UploadedFile aFile) throws BusinessException {
		try {

			// anObj only supplies the entity class here; the row that gets the Blob is the one
			// loaded by anId.
			final Object exists = anUniversalHibernateDAO.load(anObj.getClass(), anId);
			final Method metode = exists.getClass().getMethod(aMetodo, new Class[] { Blob.class });
			metode.invoke(exists, new Object[] { Hibernate.createBlob(aFile.getBytes()) });
			anUniversalHibernateDAO.saveOrUpdate(exists);
			anUniversalHibernateDAO.flush();

		} catch (Exception e) {
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.saveFitxer");
			throw new BusinessException(e, exDetails);
		}
	}

	/**
	 * consulta must be native SQL with two positional parameters: the file bytes go in the first
	 * and the id in the second, as in "UPDATE t SET data = ? WHERE id = ?".
	 */
	public void saveFitxer(final UniversalHibernateDAO universalHibernateDAO, final String consulta, final long id, final UploadedFile aFile)
			throws BusinessException {
		try {
			final Query query = universalHibernateDAO.getHibernateSession().createSQLQuery(consulta);
			query.setBinary(0, aFile.getBytes());
			query.setLong(1, id);
			query.executeUpdate();
		} catch (final HibernateException ex) {
			// HibernateException is caught first and converted to Spring's DataAccessException, so
			// the wrapped cause has the same type as in the next branch. All three branches pass
			// the message as an argument and tag the error with Layer.DATAACCESS.
			throw new BusinessException(SessionFactoryUtils.convertHibernateAccessException(ex), MultiFileUploadUtils.class.getPackage().getName()
					+ ".errors.saveFitxer", new Object[] { ex.getMessage() }, Layer.DATAACCESS);
		} catch (final DataAccessException ex) {
			throw new BusinessException(ex, MultiFileUploadUtils.class.getPackage().getName() + ".errors.saveFitxer", new Object[] { ex.getMessage() },
					Layer.DATAACCESS);
		} catch (final Exception ex) {
			throw new BusinessException(ex, MultiFileUploadUtils.class.getPackage().getName() + ".errors.saveFitxer", new Object[] { ex.getMessage() },
					Layer.DATAACCESS);
		}
	}

	/**
	 * Retorna l'extensió a partir de l'atribut content/type
	 * 
	 * @param contentType
	 * @param filesTypes
	 * 
	 * @return XLS, TXT, ...
	 */
	public static String getExtension(final String contentType, final Map filesTypes) {
		// Returns null when the content type has no entry; the MultiFileUpload constructor turns
		// that null into an isFileOK error. filesTypes must not be null.
		return (String) filesTypes.get(contentType);
	}

	public static String getExtension(final String aOriginalFilename) {
		// Takes the text after the last dot: "report.final.xls" gives "xls". A name without a dot
		// gives lastIndexOf -1, so the whole trimmed name is returned.
		return aOriginalFilename.substring(aOriginalFilename.lastIndexOf(".") + 1, aOriginalFilename.length()).trim();
	}

	public static boolean isFileOK(final MultipartFile file, final Map filesTypes) {
		// A content type counts as accepted only when the map holds a non-null value for it.
		if (filesTypes.get(file.getContentType()) != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValidSize(final MultipartFile file, final long aMaxSize) {
		// Integer division truncates the size to whole KB, so 2047 bytes counts as 1. The test is
		// strict: with a limit of 100, a file of 102400 bytes (100 KB) fails and one of 102399
		// bytes (99 KB) passes.
		final Integer size = new Integer((int) (file.getSize() / 1024L));
		if (size.longValue() < aMaxSize) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Valida adjunts que han estat correctament pujats.
	 * 
	 * @param aRequest
	 * @param aFileNames
	 * @param aMaxSize
	 * @param filesTypes
	 * @return
	 * @throws BusinessException
	 */
	public static List validFileRequiredUpload(final HttpServletRequest aRequest, final String[] aFileNames, final boolean isFileOK, final long aMaxSize,
			final Map filesTypes) throws BusinessException {

		MultiFileUpload multiFileUpload = null;
		List multiFileUploads = new ArrayList();

		try {

			// Struts wraps the request in a MultipartRequestWrapper, and the Spring multipart
			// request sits inside it. A request that is not multipart after unwrapping yields an
			// empty list without error.
			HttpServletRequest requestToCheck = aRequest;
			if (aRequest instanceof MultipartRequestWrapper) {
				requestToCheck = ((MultipartRequestWrapper) aRequest).getRequest();
			}

			if (requestToCheck instanceof MultipartHttpServletRequest) {
				final MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) requestToCheck;

				// Ordena el map de fitxers.
				final Map fileMap = MultiFileUploadUtils.sortByValue(multipartRequest.getFileMap());

				// In this required variant, a request with no file fields at all is an error.
				if (fileMap.isEmpty()) {
					ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName()
							+ ".errors.file_empty");
					throw new BusinessException(exDetails);
				}

				for (final Iterator it = fileMap.entrySet().iterator(); it.hasNext();) {
					final Map.Entry entry = (Map.Entry) it.next();

					final String key = (String) entry.getKey();

					final MultipartFile file = (MultipartFile) entry.getValue();

					// Emptiness, size and type are checked for every file part before the prefix
					// filter. So an empty or oversized part under an unmatched name still aborts
					// the whole request.
					if (file.isEmpty()) {
						ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName()
								+ ".errors.attached_file_not_selected");
						throw new BusinessException(exDetails);
					}

					if (isValidSize(file, aMaxSize) == false) {
						ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.attached_file_max_size");
						throw new BusinessException(exDetails);
					}

					// The type check runs only when the flag is set, and only then is the map
					// passed on. MultiFileUpload then takes the extension from the content type
					// instead of the original file name.
					if ((isFileOK) && (isFileOK(file, filesTypes) == false)) {
						logger.error("Content type: " + file.getContentType() + " not found in map " + filesTypes);
						ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.isFileOK",
								new Object[] { file.getContentType() });
						throw new BusinessException(exDetails);
					}

					// A null name array accepts every file. Otherwise the break stops at the first
					// matching prefix, so a key such as "file_1" is added once even if both "file"
					// and "file_1" are listed.
					if (aFileNames == null) {
						multiFileUpload = new MultiFileUpload(file, isFileOK ? filesTypes : null);
						multiFileUploads.add(multiFileUpload);
					} else {
						for (int i = 0; i < aFileNames.length; i++) {
							if (key.startsWith(aFileNames[i])) {
								multiFileUpload = new MultiFileUpload(file, isFileOK ? filesTypes : null);
								multiFileUploads.add(multiFileUpload);
								break;
							}
						}
					}

				}
			}

		} catch (BusinessException ex) {
			// BusinessException is rethrown unchanged so its specific message key reaches the
			// caller. Any other exception, such as a non-String key, becomes the generic
			// binding_file_uploads error without its cause.
			throw ex;
		} catch (Exception ex) {
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.binding_file_uploads");
			throw new BusinessException(exDetails);
		}
		return multiFileUploads;
	}

	/**
	 * Valida adjunts que han estat correctament pujats.
	 * 
	 * @param aRequest
	 * @param aFileNames
	 * @param aMaxSize
	 * @param filesTypes
	 * @return
	 * @throws BusinessException
	 */
	public static List validFileNotRequiredUpload(final HttpServletRequest aRequest, final String[] aFileNames, final boolean isFileOK, final long aMaxSize,
			final Map filesTypes) throws BusinessException {

		MultiFileUpload multiFileUpload = null;
		List multiFileUploads = new ArrayList();

		try {

			HttpServletRequest requestToCheck = aRequest;
			if (aRequest instanceof MultipartRequestWrapper) {
				requestToCheck = ((MultipartRequestWrapper) aRequest).getRequest();
			}

			if (requestToCheck instanceof MultipartHttpServletRequest) {
				final MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) requestToCheck;

				// Ordena el map de fitxers.
				final Map fileMap = MultiFileUploadUtils.sortByValue(multipartRequest.getFileMap());

				for (final Iterator it = fileMap.entrySet().iterator(); it.hasNext();) {
					final Map.Entry entry = (Map.Entry) it.next();

					final String key = (String) entry.getKey();

					final MultipartFile file = (MultipartFile) entry.getValue();

					// Empty parts are skipped without error here, so a form with no file chosen
					// returns an empty list.
					if (!file.isEmpty()) {

						if (isValidSize(file, aMaxSize) == false) {
							ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName()
									+ ".errors.attached_file_max_size");
							throw new BusinessException(exDetails);
						}

						if ((isFileOK) && (isFileOK(file, filesTypes) == false)) {
							logger.error("Content type: " + file.getContentType() + " not found in map " + filesTypes);
							ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.isFileOK",
									new Object[] { file.getContentType() });
							throw new BusinessException(exDetails);
						}

						if (aFileNames == null) {
							multiFileUpload = new MultiFileUpload(file, isFileOK ? filesTypes : null);
							multiFileUploads.add(multiFileUpload);
						} else {
							for (int i = 0; i < aFileNames.length; i++) {
								if (key.startsWith(aFileNames[i])) {
									multiFileUpload = new MultiFileUpload(file, isFileOK ? filesTypes : null);
									multiFileUploads.add(multiFileUpload);
									break;
								}
							}
						}

					}
				}
			}

		} catch (BusinessException ex) {
			throw ex;
		} catch (Exception ex) {
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.binding_file_uploads");
			throw new BusinessException(exDetails);
		}
		return multiFileUploads;
	}

	/**
	 * Obtinc la llista de fitxers pujats. No valida el tamany de els fitxers.
	 * 
	 * @param aRequest
	 * @param aFileNames
	 * @return
	 * @throws BusinessException
	 */
	public static List getListFileUpload(final HttpServletRequest aRequest, final String[] aFileNames, final Map filesTypes) throws BusinessException {

		MultiFileUpload multiFileUpload = null;
		List multiFileUploads = new ArrayList();

		try {

			HttpServletRequest requestToCheck = aRequest;
			if (aRequest instanceof MultipartRequestWrapper) {
				requestToCheck = ((MultipartRequestWrapper) aRequest).getRequest();
			}

			if (requestToCheck instanceof MultipartHttpServletRequest) {
				final MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) requestToCheck;

				// Ordena el map de fitxers.
				final Map fileMap = MultiFileUploadUtils.sortByValue(multipartRequest.getFileMap());

				for (final Iterator it = fileMap.entrySet().iterator(); it.hasNext();) {
					final Map.Entry entry = (Map.Entry) it.next();

					final String key = (String) entry.getKey();

					final MultipartFile file = (MultipartFile) entry.getValue();

					// No emptiness or size check is made, so empty files are returned too. With a
					// non-null map, an unknown content type makes the constructor throw isFileOK.
					// The single catch below replaces that with binding_file_uploads, because this
					// method has no separate BusinessException branch.
					if (aFileNames == null) {
						multiFileUpload = new MultiFileUpload(file, filesTypes);
						multiFileUploads.add(multiFileUpload);
					} else {
						for (int i = 0; i < aFileNames.length; i++) {
							if (key.startsWith(aFileNames[i])) {
								multiFileUpload = new MultiFileUpload(file, filesTypes);
								multiFileUploads.add(multiFileUpload);
								break;
							}
						}
					}

				}
			}

		} catch (Exception ex) {
			ExceptionDetails exDetails = new ExceptionDetails(MultiFileUploadUtils.class.getPackage().getName() + ".errors.binding_file_uploads");
			throw new BusinessException(exDetails);
		}
		return multiFileUploads;
	}

	/**
	 * Unlike the other helpers this is an instance method, so it needs an instance of the class.
	 */
	public byte[] getFileByteArray(final UploadedFile file) throws IOException {

		return file.getBytes();

	}

	public static Map sortByValue(final Map map) {

		List list;

		// A null or empty map is returned as it is, not as a new map.
		if (map == null || map.isEmpty()) {
			return map;
		}

		try {

			list = new LinkedList(map.entrySet());
			// Keys are ordered by the integer after their first underscore, so "fileAttached_2"
			// comes before "fileAttached_10", although plain string order would put "10" first.
			// Keys with the same number but different prefixes compare equal and keep their map
			// order, since Collections.sort is stable.
			Collections.sort(list, new Comparator() {
				public int compare(final Object o1, final Object o2) {
					try {
						final String str1 = (String) ((Map.Entry) o1).getKey();
						final String str2 = (String) ((Map.Entry) o2).getKey();

						try {
							final Integer num1 = new Integer(str1.substring(str1.indexOf("_") + 1));
							final Integer num2 = new Integer(str2.substring(str2.indexOf("_") + 1));
							if (num1.intValue() == num2.intValue()) {
								return 0;
							} else if (num1.intValue() <= num2.intValue()) {
								return -1;
							} else {
								return 1;
							}
						} catch (Exception e) {
							// A key without a numeric suffix, such as "file" (indexOf gives -1, so
							// the whole key is parsed), falls back to string comparison for that
							// pair.
							return str1.compareTo(str2);
						}
					} catch (Exception e) {
						// This branch is reached only when a key is not a String.
						return -1;
					}

				}
			});
			// A LinkedHashMap keeps the sorted order, so callers see the files in it when they
			// iterate.
			final Map result = new LinkedHashMap();
			for (final Iterator it = list.iterator(); it.hasNext();) {
				final Map.Entry entry = (Map.Entry) it.next();
				result.put(entry.getKey(), entry.getValue());
			}
			return result;

		} catch (Exception e) {
			// If sorting fails, the caller gets the original map in its own order.
			return map;
		}
	}

}
