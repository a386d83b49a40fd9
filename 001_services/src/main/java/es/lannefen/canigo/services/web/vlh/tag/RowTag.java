/*
 * Extends the ValueListHandler row tag so that, after each row body is evaluated, the header and
 * rows are written through the display provider of an enclosing RootTag. On the first pass the
 * header row is written. With the extended DisplayProvider it gets a filter menu and column filter
 * panel before the per-column header cells. Under a RootTag with that provider, each data row also
 * starts with an extra cell that stays hidden unless column filters are enabled. Row style classes
 * gain a suffix from the RootTag's per-row hierarchy level, looked up by currentRowNumber, which
 * advances once per written row.
 */
package es.lannefen.canigo.services.web.vlh.tag;

import es.lannefen.canigo.services.web.vlh.tag.support.DisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.ExtendedColumnInfo;
import es.lannefen.canigo.services.web.vlh.tag.support.Hideable;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.mlw.vlh.web.tag.DefaultRowTag;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.tag.support.Spacer;
import net.mlw.vlh.web.tag.support.ValueListNullSpacer;
import net.mlw.vlh.web.util.JspUtils;

/**
 * Row tag extension. 
 * 
 */
public class RowTag extends DefaultRowTag {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	/** Default prefix for hierarchy row style */
	public static final String DEFAULT_HIERARCHY_ROW_STYLE_PREFIX = "hierarchyRowStyle";
	/**
	 * Process an iteration.
	 * 
	 * @return EVAL_BODY_AGAIN to process, SKIP_BODY and write body if table is
	 *         done
	 * @throws JspException
	 *             if writing the output fails
	 */
	public int doAfterBody() throws JspException {
		// The header is written only while no row has been counted yet, so it comes before the
		// first row's markup.
		if (currentRowNumber == 0 && _parent != null) {
			JspUtils.writePrevious(pageContext, getDisplayProvider().getHeaderRowPreProcess());
			if (getDisplayProvider() instanceof DisplayProvider) {
				DisplayProvider dp = (DisplayProvider) getDisplayProvider();
				// A ValueListNullSpacer value list is counted as 0 rows instead of being asked for
				// its list.
				int numRows = _parent.getValueList() instanceof ValueListNullSpacer ? 0 : _parent.getValueList().getList().size();
				JspUtils.writePrevious(pageContext, dp.getFilterMenu(_parent.getTableInfo().getId(), columns, new Integer(numRows)));
				if (_parent instanceof RootTag) {
					String filterKey = ((RootTag) _parent).getFilterKey();
					Locale locale = _parent.getConfig().getLocaleResolver().resolveLocale((HttpServletRequest) pageContext.getRequest());
					// The filter key doubles as the default message, so a key missing from the
					// message source is shown as the key itself.
					String filterLabel = _parent.getConfig().getMessageSource().getMessage(filterKey, null, filterKey, locale);
					JspUtils.writePrevious(pageContext, dp.getColumnFilter(_parent.getTableInfo().getId(),
							_parent.getConfig().getDisplayHelper().help(pageContext, filterLabel),
							((RootTag) _parent).isEnableColumnFilter()));
				}
			}

			int i = 0;
			for (Iterator iter = columns.iterator(); iter.hasNext();) {
				ColumnInfo info = (ColumnInfo) iter.next();
				// The extended header calls, which take ExtendedColumnInfo and no table
				// parameters, are used only when the provider is also Hideable; otherwise the base
				// provider's methods are used.
				if (getDisplayProvider() instanceof DisplayProvider && getDisplayProvider() instanceof Hideable) {
					DisplayProvider dp = (DisplayProvider) getDisplayProvider();
					JspUtils.writePrevious(pageContext, dp.getHeaderCellPreProcess((ExtendedColumnInfo) info,
							_parent.getValueList().getValueListInfo()));
				} else {
					JspUtils.writePrevious(pageContext, getDisplayProvider().getHeaderCellPreProcess(info, _parent.getValueList().getValueListInfo()));
				}
				// Header label
				if (getDisplayProvider() instanceof DisplayProvider && getDisplayProvider() instanceof Hideable) {
					DisplayProvider dp = (DisplayProvider) getDisplayProvider();
					JspUtils.writePrevious(pageContext, dp.getHeaderLabel(info, _parent.getTableInfo(), _parent.getValueList().getValueListInfo()));
				} else {
					JspUtils.writePrevious(pageContext, getDisplayProvider().getHeaderLabel(info, _parent.getTableInfo(),
							_parent.getValueList().getValueListInfo(), _parent.getTableInfo().getParameters()));
				}
				JspUtils.writePrevious(pageContext, getDisplayProvider().getHeaderCellPostProcess());
				i++;
			}

			JspUtils.writePrevious(pageContext, getDisplayProvider().getHeaderRowPostProcess());
			columns.clear();
		}

		// A missing bean or a Spacer bean ends the iteration without writing a row or advancing
		// the row count.
		if (beanInPageScope != null && !(beanInPageScope instanceof Spacer)) {
			if (bodyContent != null) {
				String style = getRowStyleClass();
				// The computed style is also exposed in page scope under the bean name followed by
				// "Style".
				pageContext.setAttribute(bean + "Style", style);
				appendClassCellAttribute(style);
				JspUtils.writePrevious(pageContext, getDisplayProvider().getRowPreProcess(getCellAttributes()));
				if (getDisplayProvider() instanceof DisplayProvider && _parent instanceof RootTag) {
					// The attributes are copied in order before the hidden style is added, so they
					// can be put back before the body is written.
					Map originalAttributes = new LinkedHashMap(getCellAttributes().getMap());
					if (!((RootTag) _parent).isEnableColumnFilter()) {
						getCellAttributes().setCellAttribute("style", "display: none;");
					}
					// An empty leading cell is written, carrying display: none when column filters
					// are disabled.
					JspUtils.writePrevious(pageContext, getDisplayProvider().getCellPreProcess(getCellAttributes()));
					JspUtils.writePrevious(pageContext, getDisplayProvider().getCellPostProcess());
					if (!((RootTag) _parent).isEnableColumnFilter()) {
						restoreAttributes(originalAttributes);
					}
				}
				if (getDisplayProvider().doesIncludeBodyContent()) {
					JspUtils.writePrevious(pageContext, bodyContent.getString());
				} else {
					// Providers that do not include body content get the body on one line, with
					// every \n and \r removed.
					String html = bodyContent.getString()
							.replaceAll("\\n", "").replaceAll("\\r", "");
					JspUtils.writePrevious(pageContext, html);
				}

				JspUtils.writePrevious(pageContext, getDisplayProvider().getRowPostProcess());
				bodyContent.clearBody();
			}
			// The count is advanced before processIteration, so the next row's hierarchy lookup
			// and the header check see the new index.
			currentRowNumber++;
			return super.processIteration();
		}
		return SKIP_BODY;
	}

	/**
	 * {@inheritDoc}
	 * @return display provider
	 */
	public net.mlw.vlh.web.tag.support.DisplayProvider getDisplayProvider() {
		return (_parent instanceof RootTag ? ((RootTag) _parent).getDisplayProvider() : super.getDisplayProvider());
	}

	/**
	 * Provides number of columns.
	 * @return number of columns
	 */
	public int getNumberOfColumns() {
		return columns.size();
	}
	
	/**
	 * Extensió del comportament de la classe pare. Afegeix a l'estil de la fila
	 * un estil segons el seu nivell de hierarquia, amb el patró [prefix]_[nivell].
	 * @return Returns the rowStyleClass.
	 * @see net.mlw.vlh.web.tag.DefaultRowTag#getRowStyleClass()
	 */
	public String getRowStyleClass() {
		String style = super.getRowStyleClass();
		
		if (_parent instanceof RootTag) {
			// Level -1, returned for rows outside the computed list (as when no discriminators are
			// set), adds no class; level 2 adds hierarchyRowStyle_2.
			Integer lvl = ((RootTag)_parent).getHierarchyLevel(currentRowNumber);
			if (lvl != null && lvl.intValue() >= 0) {
				style = ColumnTag.addEmphase(style, getHierarchyRowStylePrefix() + "_" + lvl);
			}
		}
		
		return style;
	}

	/**
	 * Subclasses can override this to change the prefix of the hierarchy class.
	 */
	protected String getHierarchyRowStylePrefix() {
		return DEFAULT_HIERARCHY_ROW_STYLE_PREFIX;
	}
	
	private void restoreAttributes(Map attributes) {
		// Resetting first drops the display style added for the filter cell; the saved entries are
		// then set again in their original order.
		getCellAttributes().reset();
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			getCellAttributes().setCellAttribute((String) entry.getKey(),
					(String) entry.getValue());		
		}
	}
}
