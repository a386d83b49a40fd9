package es.lannefen.canigo.services.web.vlh.tag;

import es.lannefen.canigo.services.web.vlh.tag.support.DisplayProvider;
import es.lannefen.canigo.services.web.vlh.tag.support.ExtendedColumnInfo;
import es.lannefen.canigo.services.web.vlh.tag.support.Hideable;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.gencat.ctti.canigo.services.i18n.spring.beans.propertyeditors.CustomDateEditor;
import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.tag.DefaultColumnTag;
import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.tag.support.ColumnInfo;
import net.mlw.vlh.web.util.JspUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <vl:column> JSP column for ValueList Handler
 *
 * @jsp.tag
 *	  name="column"
 *	  body-content="scriptless"
 *	  description="Column within a ValueList Row. Theres one column tag per
 *				   column rendered in the ValueList table created by the
 *				   Row tag."
 *
 */
public class ColumnTag
	extends DefaultColumnTag {
  
  private static final long serialVersionUID = 1L;

  private
  static final String COLUMNS_MAP = "__vlColMap__"; //$NON-NLS-1$


  /** Logger */
  private
  static final Log logger = LogFactory.getLog(ColumnTag.class);

  /**
   * Locale used for the title message and the value formatting
   */
  private Locale locale = null;

  private Integer defaultSort;

  private String property;
  private String format;
  private String sum;
  private String adapterProperty = null;
  private String groupKey;
  private String defaultValue;
  private String emphasisPattern = null;
  private boolean filtered = true;

  /**
   * Get format from user custom editors. Map of editors (service: "customEditors").
   * @return format (String)
   */
  private String getFormatFromCustomEditors() {
	Map editors = (Map) WebApplicationContextUtils.getWebApplicationContext(this.pageContext.getServletContext()).getBean("customEditors");
	CustomDateEditor dateEditor = (CustomDateEditor) editors.get("java.util.Date");

	String key = this.locale.toString();
	return (String) dateEditor.getLocaleDatePatternsMap().get(key);
  }
  /**
   * Renders the grid columns based on the JavaBean wrapper
   * and the user specified column properties. The column view can be
   * the default (body content) or another view if provided with
   * <code>display</code>.
   * @return SKIP_BODY
   */
  public int doEndTag() throws JspException {
	ValueListSpaceTag parentRootTag = (ValueListSpaceTag) JspUtils.getParent(this, ValueListSpaceTag.class);

	RowTag parentRowTag = (RowTag) JspUtils.getParent(this, RowTag.class);

	// Apply row's style class if didn't set the column's attribute set
	appendClassCellAttribute(parentRowTag.getRowStyleClass());

    ValueListConfigBean config = parentRootTag.getConfig();

	HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

	if (locale == null) {
	  // Use locale resolver to obtain current locale
	  locale = config.getLocaleResolver().resolveLocale(request);
	}

	ColumnInfo column = null;
	// Columns are stored by title key, or by title when they have no key.
	String columnKey = (this.titleKey == null) ? this.title : this.titleKey;
	/* the first row? */
	if (parentRowTag.getCurrentRowNumber() == 0) {
	  // Resolve title from message or from title attribute
	  String label = (this.titleKey == null) ? this.title :
		  config.getMessageSource().getMessage(this.titleKey, null, this.titleKey, locale);

	  ColumnInfo ci = null;
	  if (parentRowTag.getDisplayProvider() instanceof Hideable) {
		ci = new
			ExtendedColumnInfo(
			  config.getDisplayHelper().help(this.pageContext, label),
			  this.titleKey, getAdapterProperty(), this.defaultSort, getAttributes(),
			  new Integer(parentRowTag.getNumberOfColumns()),
			  false, this.filtered, parentRootTag.getTableInfo().getId());
	  } else {
		ci = new ColumnInfo(config.getDisplayHelper().help(this.pageContext,
		label), getAdapterProperty(), this.defaultSort, getAttributes());
	  }
	  // store the column and any attributes in parent row
	  parentRowTag.addColumnInfo(ci);
	  @SuppressWarnings("unchecked")
	  Map<String, ColumnInfo> columns = (Map<String, ColumnInfo>) request.getAttribute(ColumnTag.COLUMNS_MAP);
	  if (columns == null) {
		columns = new HashMap<String, ColumnInfo>();
	  }
	  columns.put(columnKey, ci);
	  request.setAttribute(ColumnTag.COLUMNS_MAP, columns);
	  column = ci;
	}
	else {
	  @SuppressWarnings("unchecked")
	  Map<String, ColumnInfo> columns = (Map<String, ColumnInfo>) request.getAttribute(ColumnTag.COLUMNS_MAP);
	  if (columns == null) {
		throw new JspException("<vl:column> Error getting column info.");
	  }
	  column = columns.get(columnKey);
	}

	StringBuffer sb = new StringBuffer();
	// Column style classes
    if (parentRowTag.getDisplayProvider() instanceof DisplayProvider &&
    		parentRowTag.getDisplayProvider() instanceof Hideable) {
    	DisplayProvider dp = (DisplayProvider)parentRowTag.getDisplayProvider();
		sb.append(dp.getCellPreProcess(new Integer(
				parentRowTag.getCurrentRowNumber()), (ExtendedColumnInfo) column, getCellAttributes()));
    } else {
    	sb.append(parentRowTag.getDisplayProvider().getCellPreProcess(getCellAttributes()));
    }

	/* html content within the cell */
	if (parentRowTag.getDisplayProvider().doesIncludeBodyContent() &&
		this.bodyContent != null && this.bodyContent.getString() != null &&
		this.bodyContent.getString().trim().length() > 0) {

	  sb.append(this.bodyContent.getString().trim());
	  this.bodyContent.clearBody();
	}
	/**
	 * Read property from the iterated bean(row bean: calls the property's getter)
	 */
	else if (this.property != null && parentRowTag.getBeanName() != null) {
	  try {
		Object bean = this.pageContext.getAttribute(
			parentRowTag.getBeanName());

		if (bean != null) {
		  Object value = null;
		  try {
			value = PropertyUtils.getProperty(bean, this.property);
		  }
		  catch (Exception ex) {
			logger.error(new StringBuffer("<vl:column> Error getting property='").append(this.property).append(
				"' from the iterated JavaBean name='").append(parentRowTag.getBeanName()).append(
				"'\n The row's JavaBean was >>>").append(bean)
				.append("<<<\n Check the syntax or the spelling of the column's property!").toString());
		  }
		  if (value != null) {
			/* sum property values */
			if (this.sum != null && (value instanceof Number)) {
			  double doubleValue = ( (Number) value).doubleValue();

			  Double sumValue = (Double) this.pageContext.getAttribute(sum);
			  if (sumValue == null) {
				sumValue = new Double(doubleValue);
			  } else {
				sumValue = new Double(sumValue.doubleValue() + doubleValue);
			  }
			  this.pageContext.setAttribute(this.sum, sumValue);
			}

			/* get the date pattern for the cell value on the config date mask*/
			if (value instanceof Date &&  this.format == null) {
			  this.format = this.getFormatFromCustomEditors();
			}
			String formattedValue = JspUtils.format(value, this.format, this.locale);

            /* append the cell unless it should be hidden */
            if (this.getGroupKey() == null ||
            		config.getCellInterceptor() == null ||
					!config.getCellInterceptor().isHidden(this.pageContext, this.getGroupKey(),
							this.property,formattedValue)) {
		    	sb.append(parentRowTag.getDisplayProvider().emphase(formattedValue, this.emphasisPattern,
		    			config.getStylePrefix()));
            }
		  } else {
			if (logger.isDebugEnabled()) {
			  logger.debug(new StringBuffer("The property '").append(this.property).append(
				  "' of the iterated JavaBean '").append(bean).append("' is null!").toString());
			}
			/* default null value */
			final String nullValue = this.defaultValue == null ? config.getNullToken() : this.defaultValue;
            /* append the cell unless it should be hidden */
            if (this.getGroupKey() == null ||
            		config.getCellInterceptor() == null ||
					!config.getCellInterceptor().isHidden(this.pageContext, this.getGroupKey(), this.property,nullValue)) {
		    	sb.append(parentRowTag.getDisplayProvider().emphase(nullValue, this.emphasisPattern,
		    			config.getStylePrefix()));
            }
		  }
		}
	  }
	  catch (Exception ex) {
		throw new JspException(new StringBuffer("<vl:column> Error getting property : ").append(
			this.property).append(" from bean.").toString(), ex);
	  }
	}
	sb.append(parentRowTag.getDisplayProvider().getCellPostProcess());

	JspUtils.write(this.pageContext, sb.toString());
	resetProperties();
	return SKIP_BODY;
  }

  /**
   * @jsp.attribute
   * description="Can be one of :
   * asc - ascending sort displayed on page load<br/>
   * desc - descending sort displayed on page load<br/>"
   * required="false"
   */
  public void setSortable(String value) {
	if ("asc".equals(value)) {
	  this.defaultSort = ValueListInfo.ASCENDING;
	}
	else
		if ("desc".equals(value)) {
	  this.defaultSort = ValueListInfo.DESCENDING;
	}
  }

  /**
   * If no body content then read cell value directly through this JavaBean property.
   * @jsp.attribute
   * description="JavaBean property for data or sorting -
   * this may map to the iterated object or to one of
   * the iterated objects properties. For example an iterated
   * object might be a Customer class.  Then this property
   * could just be equal to name which would call Customer.getName.
   * If Customer has a relationship to the Address class then  this
   * property could be equal to address.city which would call
   * Customer.getAddress().getCity()."
   * required="false"
   */
  public void setProperty(String property) {
	this.property = property;
  }

  /**
   * Format pattern applied to the property value. If the value is a Date and no
   * format is given, the pattern of the custom date editor for the current locale is used.
   * @jsp.attribute
   * description="Format pattern to format the property value."
   * required="false"
   */
  public void setFormat(String format) {
	this.format = format;
  }

  /**
   * Sums the value of current cell to be displayed in a footer
   * cell.
   * @jsp.attribute
   * description="Key name to store current column value so it can be displayed in a footer cell."
   * required="false"
   */
  public void setSum(String sum) {
	this.sum = sum;
  }

  /**
   * Calls superclass doStartTag() method but first, it clean the bodyContent object.<br>
   */
  public int doStartTag() throws JspException {
	if (this.bodyContent != null) {
	  this.bodyContent.clearBody();
	}
	return super.doStartTag();
  }

  /**
   * Utility method for replacing contents of a String.
   * @param source String
   * @param pattern String - pattern to be replaced
   * @param replace String - replacements
   * @return String
   */
  public
  static String replace(final String source, final String pattern,
							  final String replace) {
	String retVal = ""; //$NON-NLS-1$

	if (source != null) {
	  final int len = pattern.length();

	  final StringBuffer sb = new StringBuffer();
	  int found = -1;
	  int start = 0;

	  while ( (found = source.indexOf(pattern, start)) != -1) {
		sb.append(source.substring(start, found));
		sb.append(replace);
		start = found + len;
	  }

	  sb.append(source.substring(start));

	  retVal = sb.toString();
	}
	return retVal;
  }

  /**
   * Adds a CSS class to a class attribute value.
   * @param style String - the classes so far; null or empty when there are none
   * @param cssClass String - the class to add; null or empty adds nothing
   * @return the classes separated by a space: ("row", "level_1") gives "row level_1"
   */
  public
  static String addEmphase(final String style, final String cssClass) {
	if (cssClass == null || cssClass.length() == 0) {
	  return style;
	}
	if (style == null || style.length() == 0) {
	  return cssClass;
	}
	return style + " " + cssClass;
  }

  /**
   * Reset this class properties to default values before returning to
   * the first call (method <code>doStartTag()</code>).
   */
  private void resetProperties() {
    resetAttributes();

	setTitle(null);
	setProperty(null);
	setSortable(null);
	setFormat(null);
	setSum(null);
	setTitleKey(null);
	setEmphasisPattern(null);
    setLocale(null);
    setAdapterProperty(null);
  }

  /**
   * @return a String that specifies the property to be used with the filter expression
   * when adapters (e.g. HibernateAdapter) need to perform the QBE filter or sorting on the
   * application server. Returns <index>property</index> by default.
   */
  public String getAdapterProperty() {
    return this.adapterProperty == null ? this.property : this.adapterProperty;
  }

  /**
   * Sets the filter expression's property, overrides default.
   * @param sqlProperty The property to be used with the filter expression when the adapters (e.g. HibernateAdapter)
   *        need to perform the QBE filter or sorting on the application server.<br>
   *        Default value: <index>property</index>
   * @jsp.attribute
   * description="Column's property to be used with the QBE filter. The columns property is
   * by default used by the adapter to perform the QBE filter by creating the appropriate
   * filter expression. This property lets overwrite the default behavior so the filter expression
   * created will use the user specified property's value in the builded expression."
   * @optional
   */
  public void setAdapterProperty(String sqlProperty) {
    this.adapterProperty = sqlProperty;
  }

  /**
   * @return the groupKey
   */
  public String getGroupKey() {
	return this.groupKey;
  }

  /**
   * This tag's group key, passed to the cell interceptor to decide whether the cell is hidden.
   * @jsp.attribute description="Group key used to decide whether the cell is hidden." required="false"
   */
  public void setGroupKey(final String groupKey) {
	this.groupKey = groupKey;
  }


  /**
   * Default value to be placed when the property value is null.
   * @jsp.attribute
   * description="<strong>Default value to be placed when the property value is null.</strong>"
   * required="false"
   */
  public void setDefault(String defaultValue) {
	this.defaultValue = defaultValue;
  }

  /**
   * @jsp.attribute
   * description="<strong>ValueListHandler property.</strong> Emphasis pattern for row"
   * required="false"
   */
  public void setEmphasisPattern(String emphasisPattern) {
	this.emphasisPattern = (emphasisPattern == null || emphasisPattern.length() == 0) ? null : emphasisPattern;
  }

  /**
   * @jsp.attribute description="<strong>ValueListHandler property.</strong>"required="false"
   * @param locale
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   *
   * Getter for column's filtered property.
   * Boolean expression can't have a <code>null</code> value, so Default value is <code>true</code>
   */
  public boolean isFiltered() {
  	return this.filtered;
  }

  public void setFiltered(boolean filtered) {
  	this.filtered = filtered;
  }
}
