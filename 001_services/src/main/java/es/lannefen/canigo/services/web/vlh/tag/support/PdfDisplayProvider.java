/*
 * Collects a list table's headers and cell text while the list tag renders, returning empty
 * strings instead of markup, then lays the collected data out as a PDF table in buildDocument.
 * Each header pre-process call counts a column and keeps its ColumnInfo, and each row pre-process
 * call counts a row. Cell text is gathered in sb between the cell pre- and post-process calls and
 * stored in cellsValues, so cells sit in row-major order. getHeaderRowPostProcess stores this
 * instance and the table name as request attributes, which getInstance reads back to apply the
 * hidden-columns request parameter. Columns are skipped when their title matches a translated
 * skipColumns key or when their 1-based number is listed in SKIP_COLUMN_NUMBERS. Each instance
 * holds state for one table.
 */
package es.lannefen.canigo.services.web.vlh.tag.support;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.tag.TableInfo;
import net.mlw.vlh.web.tag.support.Attributes;
import net.mlw.vlh.web.tag.support.ColumnInfo;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.web.util.HtmlUtils;

public class PdfDisplayProvider implements net.mlw.vlh.web.tag.support.DisplayProvider, Hideable {
	
	/**
	 * Nombre "estandar" del bean que almacena la informacion necesaria para que el frontend pueda aplicar filtros
	 * a la Value List.
	 */
	public static final String BEAN_VALUE_LIST_NAME = "__theBeanListName__";
	/**
	 * Appended to the table name to form the request attribute under which getHeaderRowPostProcess
	 * stores this instance and getInstance looks it up.
	 */
	public static final String DISPLAY_PROVIDER_SUFFIX = "__PdfDisplayProvider__";
	

	/**
	 * Skip column numbers (request.setAttribute)
	 */
	public final static String SKIP_COLUMN_NUMBERS = "__pdf_skip_column_numbers__";
	
	/**
	 * MimeType of PDF file
	 */
	public static final String CONTENT_TYPE = "application/pdf";

	/**
	 * Language service
	 */
	private I18nService i18nService = null;
	
	/* logging */
	private LoggingService logService = null;
	
	/**
	 *  Show label header or not
	 */
	private boolean displayHeader = false;
	
	/**
	 * Header image
	 */
	private Resource headerImage;

	/**
	 * List of skip columns (user defined)
	 * When elements stored in Request Map setting attribute SKIP_COLUMN_NUMBERS
	 * column numbers are counted starting from 1.
	 * Maps skip list-values is the i18n key
	 */
	private List skipColumns = new ArrayList();
	

	
	/**
	 * Array of Strings - contains column values (cells) for current page 
	 */
	private List cellsValues = new ArrayList();
	
	/**
	 * Array of headers
	 */
	private List headers = new ArrayList();
	
	
	/**
	 * HashMap <Integer, Boolean>
	 * Contains indexes of skipped columns
	 */
	private Map skippedColumnsIndexes = new HashMap();
	
	/**
	 * Small font
	 */
	private Font smallFont = null;

	/**
	 * StringBuffer
	 * Stores cell's value
	 */
	private StringBuffer sb = new StringBuffer();

	/**
	 *  PDF Table 
	 */
	private Table tablePDF=null;
	
	/**
	 * TableInfo
	 */
	private TableInfo tInfo = null;

	/**
	 * Filled by getInstance from the request parameter; each non-blank entry is also added to
	 * skipColumns, where it is treated as a message key.
	 */
	private String[] hiddenColumns;
		
	/**
	 * Number of columns
	 */
	private int nColumns = 0;
	/**
	 * Incremented once per getRowPreProcess call; together with nColumns it gives the row-major
	 * position of a cell in cellsValues.
	 */
	private int nRows = 0;
	
	/**
	 * @param request
	 * @return
	 */
	public static PdfDisplayProvider getInstance(HttpServletRequest request) {
		
		// The table name recorded by getHeaderRowPostProcess leads to the stored instance; when no
		// name is recorded, null is returned.
		String beanName = (String)request.getAttribute(PdfDisplayProvider.BEAN_VALUE_LIST_NAME);
		if (beanName != null) {
		    PdfDisplayProvider pdp = (PdfDisplayProvider)request.getAttribute(beanName + PdfDisplayProvider.DISPLAY_PROVIDER_SUFFIX);
            String hiddenCols = request.getParameter(HIDDEN_COLUMNS_PARAM_NAME);

            if (hiddenCols != null && !hiddenCols.trim().equals("")) {
                // "a,,b" splits into "a", "", "b"; the blank piece is dropped and the others are
                // kept untrimmed, so " b" would keep its space.
                pdp.hiddenColumns = hiddenCols.split(",");
                for (int i = 0; i < pdp.hiddenColumns.length; i++) {
                    if (!pdp.hiddenColumns[i].trim().equals("")) {
                        pdp.skipColumns.add(pdp.hiddenColumns[i]);
                    }
                }
            }
            return pdp;
		}
		
		return null;
	}

	public boolean doesIncludeBodyContent() {
		return false;
	}
	
	/**
	 * Returns the PDF mime type
	 */	
	public String getMimeType() {
		return CONTENT_TYPE;
	}

	public String getHeaderRowPreProcess() {
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getHeaderRowPreProcess()");
		}
		return "";
	}

	public String getHeaderRowPostProcess() {
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getHeaderRowPostProcess()");
		}

		// tInfo is set only in getHeaderLabel, so this registration happens only if a header label
		// was requested before the header row ends.
		if (tInfo!=null) {
			// prepare object to access filters by name
			tInfo.getPageContext().getRequest().setAttribute(
					new StringBuilder(String.valueOf(tInfo.getName())).append(DISPLAY_PROVIDER_SUFFIX).toString(), this);
			tInfo.getPageContext().getRequest().setAttribute(
					PdfDisplayProvider.BEAN_VALUE_LIST_NAME,tInfo.getName());
		}
		
		return "";
	}

	public String getHeaderCellPreProcess(ColumnInfo columnInfo, ValueListInfo info) {
		// Each header counted here is assumed in buildDocument to have exactly one cell in every
		// row.
		nColumns++;
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getHeaderCellPreProcess(): " + columnInfo + "," + info);
		}
		headers.add(columnInfo);
		return "";
	}

	public String getHeaderCellPostProcess() {
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getHeaderCellPostProcess()");
		}
		return "";
	}
	

	/**
	 * @param columnInfo column definition
	 * @param tableInfo value list definition
	 * @param info 
	 * @param includeParameters parameters to include
	 * @return null because it is not used
	 */
	public String getHeaderLabel(ColumnInfo columnInfo, TableInfo tableInfo, ValueListInfo info, Map includeParameters) {
		if (logService != null) {
			logService.getLog(this.getClass()).debug(
					"getHeaderLabel(): cInfo=" + columnInfo + ",tInfo="	+ tableInfo + ",iParam=" + includeParameters);
		}		
		tInfo = tableInfo;
		// Nothing is rendered for the PDF; the call only captures the TableInfo needed for
		// registration.
		return null;
	}
	

	/**
	 * 
	 * @param attributes
	 * @return
	 */
	public String getRowPreProcess(Attributes attributes) {
		// Each row is counted here, so nRows is the number of rows in the data.
		nRows++;
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getRowPreProcess()");
		}
		return "";
	}

	public String getRowPostProcess() {
		if (logService != null) {
			logService.getLog(this.getClass()).debug("getRowPostProcess()");
		}
		return "";
	}

	public String getCellPreProcess(Attributes attributes) {
		// A fresh buffer per cell makes emphase text land only in the current cell.
		sb = new StringBuffer();

		if (logService != null) {
			logService.getLog(this.getClass()).debug("getCellPreProcess()");
		}
		return "";
	}

	/**
	 * Stores the buffer's text even when it is empty, so every cell takes one slot and the
	 * row-major positions stay aligned.
	 */
	public String getCellPostProcess() {

		if (logService != null) {
			logService.getLog(this.getClass()).debug("getCellPostProcess()");
		}
		// store as string in array
		cellsValues.add(sb.toString());
		return "";
	}

	public String emphase(String text, String emphasisPattern, String style) {
		if (logService != null) {
			logService.getLog(this.getClass()).debug("emphase() text=" + text);
		}
		// Several calls within one cell concatenate; emphasisPattern and style are ignored, and
		// HTML entities are decoded later in buildDocument.
		sb.append(text);
		return "";
	}

	/**
	 * Adds the header cells of the non skipped columns to the PDF table
	 */
	protected void generateHeaders() throws BadElementException {

		if (logService != null) {
			logService.getLog(this.getClass()).debug( "rows=" + nRows + ",columns=" + nColumns + ",cells=" + cellsValues.size());
		}
			
		Iterator iterator = headers.iterator();
		// 1-based, to match the numbers given in SKIP_COLUMN_NUMBERS.
		int columnIndex = 0;					

		while (iterator.hasNext()) {
			columnIndex++;
						
			ColumnInfo headerCell = (ColumnInfo) iterator.next();

			String columnHeader = headerCell.getTitle();
			if (columnHeader == null) {
				// With no title the capitalized property name is used, e.g. "name" gives "Name".
				columnHeader = StringUtils.capitalize(headerCell.getAdapterPropertyName());
			}
			// Title matching needs i18nService: each skipColumns entry is translated as a message
			// key and compared exactly with the header text.
			if (columnHeader != null && i18nService != null && skipColumns != null) {
				// check if this column is in the skip list
				if (logService != null) {
					logService.getLog(this.getClass()).debug("Processing header... " + columnHeader);
				}
				Iterator skipIt = skipColumns.iterator();
				while(skipIt.hasNext()) {
					String target = i18nService.getMessage((String)skipIt.next());
					if (logService != null) {
						logService.getLog(this.getClass()).debug("Comparing header " + columnHeader + " with " + target);
					}
					if (columnHeader.equals(target)) {
						if (logService != null) {
							logService.getLog(this.getClass()).debug("Skipping header " + columnHeader + " (" + columnIndex + ")");
						}
						columnHeader = null; // set to null
						// Recording the index lets buildDocument drop this column's cells as well.
						skippedColumnsIndexes.put(new Integer(columnIndex), new Boolean(true)); // store index of skipped column
						break;
					} else {
						if (logService != null) {
							logService.getLog(this.getClass()).debug("Including header " + columnHeader );
						}
					}
				}
			}

			// A column listed by number is skipped even when its title matched nothing.
			boolean skippedColumn = skippedColumnsIndexes.get(new Integer(columnIndex)) != null;

			// add new cell if column is not skipped
			if (columnHeader != null && !skippedColumn) {
				// HTML entities are decoded for the PDF text, so "&amp;" becomes "&".
				columnHeader = HtmlUtils.htmlUnescape(columnHeader);
				Cell hdrCell = getCell(columnHeader);
				// A light gray fill, and the header flag ties the cell to the header section
				// closed by endHeaders.
				hdrCell.setGrayFill(0.9f);
				hdrCell.setHeader(true);
				tablePDF.addCell(hdrCell);
			}
			
		} // columns-loop
	}

	private Cell getCell(String value) throws BadElementException {
		// A null value becomes empty text; smallFont must already be set, which buildDocument does
		// before calling generateHeaders.
		Cell cell = new Cell(new Chunk(StringUtils.trimToEmpty(value), smallFont));
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		cell.setLeading(8.0f);
		return cell;
	}
	
	private int getTableSize() {
		// Starts from the header count and subtracts each column skipped by title or by number,
		// counting a column that matches both only once. For example, with 5 headers, a title
		// match on the 2nd and number 4 listed, the result is 3. It runs before generateHeaders
		// records title matches, so it repeats the title check itself.
		int tableSize = headers.size();
		Iterator iterator = headers.iterator();
		boolean skip = false;
		
		for(int j=0;iterator.hasNext(); j++) {
			skip = false;
			
			ColumnInfo headerCell = (ColumnInfo) iterator.next();

			String columnHeader = headerCell.getTitle();
			if (columnHeader == null) {
				columnHeader = StringUtils.capitalize(headerCell.getAdapterPropertyName());
			}
			if (columnHeader != null && i18nService != null && skipColumns != null) {
				// check if this column is in the skip list
				Iterator skipIt = skipColumns.iterator();
				while(skipIt.hasNext()) {
					String target = i18nService.getMessage((String)skipIt.next());
					if (columnHeader.equals(target)) {
						skip = true;
						break;
					} 
				}
			}
			
			boolean skippedColumn = skippedColumnsIndexes.get(new Integer(j+1)) != null;
			if (skippedColumn) skip = true;
			
			if (skip) tableSize--;
		}			
		return tableSize;
	}


	/**
	 * Main function
	 */
	public void buildDocument(Document doc,HttpServletRequest request) throws Exception {
		
		// Get skippedColumnNumbers
		List skipColumnNumbers = (ArrayList)request.getAttribute(PdfDisplayProvider.SKIP_COLUMN_NUMBERS);
		// Entries must be numeric strings, e.g. "3" skips the third column; a non-numeric entry
		// throws NumberFormatException.
		if (skipColumnNumbers != null) {
		    Iterator iterator = skipColumnNumbers.iterator();
		    while (iterator.hasNext()) {
		        skippedColumnsIndexes.put(new Integer((String)iterator.next()), new Boolean(true));
		    }
		}
		
		int totalColumns = getTableSize();
		// At least one column is requested even when every column is skipped.
		tablePDF = new Table(totalColumns < 1 ? 1 : totalColumns); 
		tablePDF.setDefaultVerticalAlignment(Element.ALIGN_TOP);
		tablePDF.setCellsFitPage(true);
		tablePDF.setWidth(100.0f);        
		// The font is created before generateHeaders, because getCell uses it.
		smallFont = FontFactory.getFont("Helvetica", 7, Font.NORMAL, new Color(0,0,0));
		HeaderFooter footer = new HeaderFooter(new Phrase("",smallFont),true);
		footer.setBorder(Rectangle.NO_BORDER);
		footer.setAlignment(Element.ALIGN_CENTER);			
		tablePDF.setPadding(2);
		tablePDF.setSpacing(0);
				        
		generateHeaders();
		// Closes the header rows so that the data cells follow them.
		tablePDF.endHeaders();

		// With no rows or no remaining columns, a single empty cell spanning the width is added
		// instead of data.
		if (nRows < 1 || totalColumns < 1) {
			Cell emptyMsgCell = getCell("");
			emptyMsgCell.setColspan(totalColumns < 1 ? 1 : totalColumns);
			tablePDF.addCell(emptyMsgCell);
		}
		else {
			// add all values to the table
			for (int i = 0; i < nRows; i++) {
				boolean rowHasCells = false;
				List cells = new ArrayList();

				if (logService != null) {
					logService.getLog(this.getClass()).debug( "Processing row " + i);
				}

				for (int j = 0; j < nColumns; j++) {
					if (logService != null) {
						logService.getLog(this.getClass()).debug( "Processing col " + (j+1));
					}
					// The cell index is i*nColumns+j; with 4 columns, row 2 and column 1 read
					// index 9. The bound check stops reads past the end when fewer cells were
					// stored.
					if (i * nColumns + j < cellsValues.size()) {
						boolean skippedColumn = skippedColumnsIndexes.get(new Integer(j+1)) != null;
						if (logService != null) {
							logService.getLog(this.getClass()).debug( "Col " + (j+1) + " is skipped?" + skippedColumn);
						}
						if (!skippedColumn) {
							String value = (String)cellsValues.get(i * nColumns + j);
							value = HtmlUtils.htmlUnescape(value);

							cells.add(getCell(value));
							
							// A row counts as non-empty if any kept cell has text after entity
							// decoding.
							if (!StringUtils.isEmpty(value)) rowHasCells = true;
						} else {
							if (logService != null) {
								logService.getLog(this.getClass()).debug( "Skipping column " + cellsValues.get(i * nColumns + j));
							}
						}
					} // if cellsValues is not empty
				} // columns-loop

				if (logService != null) {
					logService.getLog(this.getClass()).debug( "Row " + i + " has not empty cells?" + rowHasCells);
				}

				// add row to table (avoid empty rows)
				if (rowHasCells) {
					Iterator it = cells.iterator();
					while (it.hasNext()) {
						tablePDF.addCell((Cell)it.next());					
					}
				}
			} // rows-loop
		}

		// Asks for the table to be converted to a PdfPTable when it is added to the document.
		tablePDF.setConvert2pdfptable(true);
		doc.add(tablePDF);        
	}


	/* ++++++++  II. GETTERS and SETTERS ++++++++ */
		
	public I18nService getI18nService() {
		return i18nService;
	}

	public void setI18nService(I18nService i18nService) {
		this.i18nService = i18nService;
	}

	public LoggingService getLogService() {
		return logService;
	}

	public void setLogService(LoggingService logService) {
		this.logService = logService;
	}
	
	/**
	 * @return the skipColumns
	 */
	public List getSkipColumns() {
		return skipColumns;
	}

	/**
	 * @param skipColumns the skipColumns to set
	 */
	public void setSkipColumns(List skipColumns) {
		this.skipColumns = skipColumns;
	}
	
	
    public String[] getHiddenColumns() {
        return hiddenColumns;
    }

    public void setHiddenColumns(String[] hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }

    public boolean isDisplayHeader() {
        return displayHeader;
    }

    public void setDisplayHeader(boolean displayHeader) {
        this.displayHeader = displayHeader;
    }

    public Resource getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(Resource headerImage) {
        this.headerImage = headerImage;
    }
}
