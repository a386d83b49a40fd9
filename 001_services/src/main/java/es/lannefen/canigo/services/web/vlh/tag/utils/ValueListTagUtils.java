package es.lannefen.canigo.services.web.vlh.tag.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.mlw.vlh.web.tag.TableInfo;

import org.springframework.web.util.HtmlUtils;

/**
 * Helpers of the ValueList tags.
 */
public final class ValueListTagUtils {

	/** Encoding of the parameter names and values in the links. */
	private static final String URL_ENCODING = "UTF-8";

	private ValueListTagUtils() {
	}

	/**
	 * Opens a link to the table's url carrying the given parameters, URL-encoded in UTF-8 and
	 * sorted by name. A String[] or other array value gives the parameter once per element; null
	 * values are left out. The caller writes the link text and closes the element.
	 * For url "list.do" and {pagingPage=1, sortColumn=name} this gives
	 * <code>&lt;a href="list.do?pagingPage=1&amp;amp;sortColumn=name"&gt;</code>.
	 *
	 * @param tableInfo the table, whose url the link goes to (an url with a query string keeps it)
	 * @param params parameter name to value
	 * @return the opened link
	 */
	public static String generatePagingLink(TableInfo tableInfo, Map params) {
		StringBuffer url = new StringBuffer(tableInfo.getUrl() == null ? "" : tableInfo.getUrl());
		char separator = url.indexOf("?") < 0 ? '?' : '&';
		for (Iterator it = new TreeMap(params).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object[] values = entry.getValue() instanceof Object[] ? (Object[]) entry.getValue() : new Object[] {entry.getValue()};
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					url.append(separator).append(encode(entry.getKey())).append('=').append(encode(values[i]));
					separator = '&';
				}
			}
		}
		return "<a href=\"" + HtmlUtils.htmlEscape(url.toString()) + "\">";
	}

	private static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), URL_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(URL_ENCODING + " is not supported: " + e.getMessage());
		}
	}
}
