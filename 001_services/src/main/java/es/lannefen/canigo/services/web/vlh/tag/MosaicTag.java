package es.lannefen.canigo.services.web.vlh.tag;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.mlw.vlh.ValueList;

/**
 * Custom ValueListHandler tag in order to provide support for mosaic layout.
 * 
 */
public class MosaicTag extends BodyTagSupport {

	/** Serial version UID. */
	private static final long serialVersionUID = 8816376649223240329L;
	/** Value transferred to layout attribute while true. */
	private static final String LAYOUT_TRUE = "true";
	/** Name of valueList. */
	private String valueListName;
	/** Name of bean in page context.  */
	private String beanName;
	/** Number of logical columns into mosaic layout. */
	private int cols;
	/** Layout attribute - true or false. */
	private String layout;
	/** Table width. */
	private String width;
	/** Table height. */
	private String height;
	/** HTML Table border spacing attribute. */
	private String borderSpacing;
	/** Table cell spacing - true or false. */
	private String space;
	/** CSS class for the table. */
	private String styleClass;
	/** HTML table align attribute. */
	private String align;
	/** List of values to populate into the table cells. */
	private List<Object> list;
	/** Index of the iteration. */
	private int index;
	
	/**
	 * Opens the table and generates the first cell.
	 * @return jsp tree walk control
	 */
	public int doStartTag() throws JspException {
		// Only the exact value "true" wraps each element in its own td.
		if (layout == null) {
			layout = LAYOUT_TRUE;
		}
		// Reset so every use of the tag starts with the first element.
		index = 0;
		
		try {
			// Any failure here, including a missing value list, only prints the stack trace and
			// skips the body.
			ValueList valueList = (ValueList) pageContext.findAttribute(valueListName);
			list = valueList.getList();
			JspWriter out = pageContext.getOut();
			out.print(createTable());
			out.print("<tr>");
			// With index 0 nothing is written yet. Element 0 is bound and EVAL_BODY_AGAIN
			// returned, which has the same value as EVAL_BODY_BUFFERED, so the body is buffered
			// for generateCell.
			int retVal = generateCell();
			// For an empty list no later call reaches the closing code in generateCell, so the
			// table is closed here.
			if (list.isEmpty()) {
				out.print("</tr></table>");
			}
			return retVal;
		} catch (Exception e) {
			e.printStackTrace();
			return SKIP_BODY;
		}
	}

	/**
	 * Generation of the each table cell content.
	 * @return jsp tree walk control
	 */
	public int doAfterBody() throws JspException {
		try {			
			return generateCell();
		} catch (IOException e) {
			e.printStackTrace();
			return SKIP_BODY;
		}
	}

	/**
	 * Generate the cell of the mosaic. 
	 * @return jsp tree walk control
	 * @throws IOException if error occurs writing
	 */
	private int generateCell() throws IOException {
		BodyContent bc = getBodyContent();
		// index counts elements already bound, so the buffered body belongs to element index - 1.
		if (index > 0) {
			JspWriter out = getPreviousOut();
			// cols must be at least 1. With cols = 3, a new row starts before elements 3, 6, ...:
			// index 4 gives (4 - 1) % 3 == 0.
			if (((index - 1) % cols) == 0 && index != 1) {
				out.print("</tr><tr>");
			}
			String cell = bc.getString();
			if (LAYOUT_TRUE.equals(layout)) {
				// Integer division: cols = 3 gives width 33%.
				out.print("<td width='" + ((100 / cols)) + "%'>");
			}
			out.print(cell);
			if (LAYOUT_TRUE.equals(layout)) {
				out.print("</td>");
			}
			// Cleared so the next iteration's buffer holds only the next element.
			bc.clearBody();
			// The spacer cell follows every element, the last one included.
			if (LAYOUT_TRUE.equals(space)) {
				out.print("<td>&nbsp;</td>");
			}
			// Closes the table right after the last element is written.
			if (index == list.size()) {
				out.print("</tr></table>");
			}
		}
		if (index < list.size()) {
			pageContext.setAttribute(beanName, list.get(index));
			index++;
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}		
	}
	
	/**
	 * Generates the table.
	 * @return html table
	 */
	private String createTable() {
		StringBuffer sb = new StringBuffer();
		sb.append("<table ");
		if (this.width != null) {
			sb.append("width='" + this.width + "' ");
		}
		if (this.height != null) {
			sb.append("height='" + this.height + "' ");
		}
		if (this.borderSpacing != null) {
			sb.append("cellspacing='" + this.borderSpacing + "' ");
		}
		if (super.id != null) {
			sb.append("id='" + super.id + "' ");
		}
		if (this.styleClass != null) {
			sb.append("class='" + this.styleClass + "' ");
		}
		if (this.align != null) {
			sb.append("align='" + this.align + "' ");
		}
		sb.append(">");
		return sb.toString();
	}

	/**************************************************************************
	 * Getters & setters
	 *************************************************************************/
	
	/**
	 * Get Cols attribute value.
	 * @return Number of logical columns into mosaic layout
	 */
	public int getCols() {
		return cols;
	}

	/**
	 * Set Cols attribute value.
     * @param cols number of logical columns into mosaic layout
     */
	public void setCols(int cols) {
		this.cols = cols;
	}

	/**
	 * Get Width attribute value.
	 * @return table width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Set Width attribute value.
     * @param width table width
     */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * Get BeanName attribute value.
	 * @return bean name
	 */
	public String getBeanName() {
		return beanName;
	}

	/**
	 * @param beanName bean name
	 */
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	/**
	 * Get Align attribute value.
	 * @return HTML table align attribute
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * Set Align attribute value.
	 * @param align HTML table align attribute
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * Get BorderSpacing attribute value.
	 * @return HTML border spacing
	 */
	public String getBorderSpacing() {
		return borderSpacing;
	}

	/**
	 * @param borderSpacing HTML border spacing
	 */
	public void setBorderSpacing(String borderSpacing) {
		this.borderSpacing = borderSpacing;
	}

	/**
	 * Get Space attribute value.
	 * @return HTML cell space to generate
	 */
	public String getSpace() {
		return space;
	}

	/**
	 * Set Space attribute value.
	 * @param space HTML cell space to generate
	 */
	public void setSpace(String space) {
		this.space = space;
	}

	/**
	 * Get StyleClass attribute value.
	 * @return CSS class for the table
	 */
	public String getStyleClass() {
		return styleClass;
	}

	/**
	 * Set StyleClass attribute value.
	 * @param styleClass CSS class for the table
	 */
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	/**
	 * Get Height attribute value.
	 * @return height HTML table height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * Set Height attribute value.
	 * @param height HTML table height
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Get ValueListName attribute value.
	 * @return valuelist name
	 */
	public String getValueListName() {
		return valueListName;
	}

	/**
	 * Set ValueListName attribute value.
	 * @param valueListName valuelist name
	 */
	public void setValueListName(String valueListName) {
		this.valueListName = valueListName;
	}

	/**
	 * Get Layout attribute value.
	 * @return layout HTML layout
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * Set Layout attribute value.
	 * @param layout HTML layout
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}
}
