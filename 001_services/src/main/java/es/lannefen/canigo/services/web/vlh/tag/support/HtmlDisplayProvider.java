/*
 * Extends the list library's HTML display provider so that table headers and cells are rendered
 * hidden (display: none) and carry ids built from the list id and the row and column index, for
 * client-side scripts to find them. getColumnFilter renders a header link that toggles a
 * JavaScript vlMenu object. getFilterMenu defines that object from the items serialized by
 * serializeItems and from hiddenColumns. getHeaderLabel builds a sort link whose parameters are
 * suffixed with the table id, followed by a sort-state image. The useNoWrap and usePadding flags
 * are shared by the header and cell methods and decide nowrap and the leading &nbsp;.
 */
package es.lannefen.canigo.services.web.vlh.tag.support;

import es.lannefen.canigo.services.web.vlh.tag.utils.ValueListTagUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.gencat.ctti.canigo.services.logging.LoggingService;
import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.tag.TableInfo;
import net.mlw.vlh.web.tag.support.Attributes;
import net.mlw.vlh.web.tag.support.ColumnInfo;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class HtmlDisplayProvider extends net.mlw.vlh.web.tag.support.HtmlDisplayProvider implements DisplayProvider, Hideable {
	
	/* logging */
	private LoggingService logService;
	
	/**
	 * Column names handed to the client-side vlMenu as an extra constructor argument, written as a
	 * JavaScript array of quoted strings; when null or empty that argument is left out.
	 */
	private String[] hiddenColumns;
	
    /* se establece si en los th se utiliza nowrap */
    private boolean useNoWrap=true;

    /* se establece si en los td y th se utiliza &nbsp; */
    private boolean usePadding=true;
    
    /* (non-Javadoc)
     * @see net.mlw.vlh.web.tag.support.HtmlDisplayProvider#getColumnFilter(java.lang.String, java.lang.String, boolean)
     */
    public String getColumnFilter(String id, String label, boolean enableColumnFilter) {
        StringBuffer sb=new StringBuffer();

		sb.append("<th width=\"1px\" align=\"left\"");
		// The header cell is still written when filtering is disabled, only hidden by an inline
		// style.
		if (!enableColumnFilter) sb.append(" style=\"display: none;\"");
		sb.append(">");
        // The span id "sp"+id is the element that getFilterMenu passes to vlMenu, and the link
        // calls toggle() on the global vlMenu<id> that getFilterMenu defines, so both methods must
        // be given the same id.
        sb.append("<span id=\"sp"+id+"\">");
        sb.append("<a href=\"javascript:vlMenu"+id+".toggle();\">");
        sb.append(label);
        sb.append("</a>");
        sb.append("</span>");
        sb.append("</th>");

        return sb.toString();
    }    
    
	/* (non-Javadoc)
	 * @see net.mlw.vlh.web.tag.support.HtmlDisplayProvider#getFilterMenu(java.lang.String, java.util.List, java.lang.Integer)
	 */
	public String getFilterMenu(String id, List items,Integer numRows) {
		StringBuffer sb=new StringBuffer();
		
		sb.append("<script type=\"text/javascript\">");
		sb.append("\n<!--\n");
		// items must be non-null because serializeItems iterates it; numRows is concatenated as it
		// is, so a null Integer prints as null.
		sb.append("var vlMenu"+id+" = new vlMenu(\""+id+"\", "+serializeItems(items) + ", "+numRows +", \"sp"+id+"\"");
		if (hiddenColumns != null && hiddenColumns.length > 0) {
		    // With hiddenColumns {"a","b"} the join yields ['a','b'], so each name ends up quoted.
		    sb.append(", ['");
		    sb.append(StringUtils.join(hiddenColumns, "','"));
		    sb.append("']");
		}
		sb.append(");");
		sb.append("\n//-->\n");
		sb.append("</script>");

		return sb.toString();
	}	

	/**
	 * Se a?ade un identificador al tag TD preparandolo para mostrar tooltips 
	 */
	public String getCellPreProcess(Integer numRow, ExtendedColumnInfo column, Attributes attributes) {
		StringBuffer sb=new StringBuffer();

		// Cell ids carry list id, row and column index; list "L", row 3, column 2 gives
		// vlColL[3][2].
		sb.append("\n<td id=\"vlCol"+ column.getListId() + "["+numRow+"]["+column.getColumnIndex().intValue()+"]\"");
		sb.append(" style='display: none;'");
		if (!StringUtils.isEmpty(column.getTooltipText())) {

			// The text is HTML-escaped first, then each remaining single quote becomes \' so it
			// cannot close the quoted argument of Tip(...); carriage returns are dropped and line
			// feeds become <br>, since a raw line break would end the JavaScript string literal.
			String tooltip = HtmlUtils.htmlEscape(column.getTooltipText()).replaceAll("'", "\\\\\\'");
			tooltip = tooltip.replaceAll("\r", "");
			tooltip = tooltip.replaceAll("\n", "<br>");
			
			sb.append(" onmouseover=\"javascript:Tip('" + tooltip + "');\"");
			sb.append(" onmouseout=\"javascript:UnTip();\"");
			column.setTooltipText(null); //para que no se pinte el html codigicado
		}
		if(attributes != null)
			sb.append(" " + attributes.getCellAttributesAsString() );
		sb.append(this.usePadding?">&nbsp;":">");
		return sb.toString();
	}	

	/**
	 * Habria que crear una clase CSS con el nombre enviado como paramentro.
	 * 
	 * @param text
	 * @param emphasisPattern
	 * @param style
	 * @return
	 */
	public String emphase(String text, String emphasisPattern, String style) {
		// A null pattern returns the text unwrapped; otherwise the pattern itself becomes the CSS
		// class name, and style is not read.
		if (emphasisPattern == null)
			return text;

		StringBuffer sb = new StringBuffer();				
				
		sb.append("<span class=\"");
		sb.append(emphasisPattern );
		sb.append("\">");
		sb.append(text);
		sb.append("</span>");

		return sb.toString();
	}	

	/**
	 * Habria que crear una clase CSS por cada emphasisPattern indicado en la lista
	 * 
	 * @param text
	 * @param emphasisPatternsList
	 * @param style
	 * @return
	 */
	public String emphase(String text, List emphasisPatternsList, String style) {
		
		// A null or empty list returns the text unwrapped.
		if (emphasisPatternsList == null || emphasisPatternsList.isEmpty())
			return text;

		StringBuffer sb = new StringBuffer();				
				
		sb.append("<span class=\"");
		
		Iterator iter = emphasisPatternsList.iterator();
		// Each pattern is followed by a space, so ["a","b"] gives class="a b "; every element must
		// be a String or the cast fails.
		while(iter.hasNext()) {
			String currentEmphasisPattern = (String) iter.next();
			sb.append(currentEmphasisPattern );
			sb.append(" ");
		}
		sb.append("\">");
		sb.append(text);
		sb.append("</span>");

		return sb.toString();
	}	

	/**
	 * Se pinta la columna como oculta y le asigna un identificado
	 */
	public String getHeaderCellPreProcess(ExtendedColumnInfo columnInfo, ValueListInfo info) {
		StringBuffer sb=new StringBuffer();				
		
		// Header ids have no row part: list "L", column 2 gives vlColL[2], matching the column
		// part of the cell ids; the column's attributes are appended verbatim.
		sb.append("\n<th id=\"vlCol"+ columnInfo.getListId() + "["+columnInfo.getColumnIndex().intValue()+"]\"");
		sb.append(" style='display: none;'");
		if (this.useNoWrap) sb.append(" nowrap=\"true\"");
		if (columnInfo.getAttributes()!=null) sb.append(" " + columnInfo.getAttributes());
		sb.append(">");
		if (this.usePadding) sb.append("&nbsp;");
		return sb.toString();
	}	
	
	/**
	 * @param columnInfo column definition
	 * @param tableInfo value list definition
	 * @param info 
	 * @return
	 */
	public  String getHeaderLabel(ColumnInfo columnInfo, TableInfo tableInfo, ValueListInfo info) {
	    StringBuffer sb=new StringBuffer();
	    
	    ValueListConfigBean config=tableInfo.getConfig();
	    // A copy is taken so that the sort and focus entries added below do not change the table's
	    // own parameter map.
	    Map parameters=new HashMap(tableInfo.getParameters());			
	    
	    
	    // Only columns with a default sort become links; the others show the plain title.
	    if (columnInfo.getDefaultSort()!=null) {
        	String column = info.getSortingColumn();
        	Integer direction = info.getSortingDirection();
        	
	        // Paging and sorting parameters of the header link
	        parameters.put(new StringBuilder("pagingPage").append(tableInfo.getId()).toString(), "1");
	        parameters.put(new StringBuilder("sortColumn").append(tableInfo.getId()).toString(), columnInfo.getAdapterPropertyName());
	        // For the column already being sorted, the link flips the direction: ascending becomes
	        // descending and anything else becomes ascending. For any other column, the link uses
	        // that column's default sort.
	        parameters.put(
	            new StringBuilder("sortDirection").append(tableInfo.getId()).toString(), 
	            columnInfo.getAdapterPropertyName().equals(column)?(
	            	ValueListInfo.ASCENDING.equals(direction)?ValueListInfo.DESCENDING:ValueListInfo.ASCENDING
	            ):columnInfo.getDefaultSort()); 

	        // Focus support!
	        if (info.isFocusEnabled()) {
	            parameters.put(new StringBuilder("doFocus").append(tableInfo.getId()).toString(), 
	                info.isDoFocusAgain()?"true":"false");
	            if (info.getFocusProperty()!=null) {
	                parameters.put(new StringBuilder("focusProperty").append(tableInfo.getId()).toString(),info.getFocusProperty());
	            }          
	            if (info.getFocusValue()!=null) {
	                parameters.put(new StringBuilder("focusValue").append(tableInfo.getId()).toString(),info.getFocusValue());
	            }                            
	        }

	        // The markup from generatePagingLink is followed by the title and a closing </a>.
	        sb.append(ValueListTagUtils.generatePagingLink(tableInfo,parameters));
	        sb.append(columnInfo.getTitle()).append("</a>");
			
	        if (columnInfo.getAdapterPropertyName().equals(column)) { // Ascendente o descendente
	            sb.append(this.usePadding?"&nbsp;":"").append("<img src=\"").
	            	append(getImageHome((HttpServletRequest)tableInfo.getPageContext().getRequest())).
	            		append("/sort(");
	            
	            // The image name uses the same toggled direction that the link requests.
	            sb.append(ValueListInfo.ASCENDING.equals(direction)?ValueListInfo.DESCENDING:ValueListInfo.ASCENDING);
	            sb.append(").png\" border=\"0\"/>");
	        }
	        else if (columnInfo.getDefaultSort()!=null) { // Ordenable
	            Locale locale=config.getLocaleResolver().resolveLocale((HttpServletRequest)tableInfo.getPageContext().getRequest());
	            String altSort;
	            
	            try {
	                // The hint comes from the "sorting" message, with "Sort" as its default, run
	                // through the display helper; on JspException the error is logged and the
	                // plain "Sort" is used.
	                altSort=config.getDisplayHelper().help(tableInfo.getPageContext(),config.getMessageSource().getMessage("sorting",null,"Sort",locale));
	            }
	            catch (JspException e) {
	                logService.getLog(this.getClass()).error(
	                    new StringBuilder("getHeaderLabel() - ").
	                    	append("Error getting property 'sorting' : ").
	                    	append(e.getMessage()).
	                    	append(" Locale locale = ").
	                    	append(locale).
	                    	append(", String column = ").
	                    	append(column).
	                    	append(" using defalt hint for sorting images.").toString()
	                    );
	                altSort="Sort";
	            }
	            
	            sb.append(this.usePadding?"&nbsp;":"").
	            	append(new StringBuilder("<img alt=\"").append(altSort).append("\" src=\"").toString()).
	            	append(getImageHome((HttpServletRequest)tableInfo.getPageContext().getRequest())).
	            	append("/sort(null).png\" border=\"0\"/>");
	        }
		} // Parametro defaultSort es nulo
	    else {
	        sb.append(columnInfo.getTitle());
	    }


	    return sb.toString();
	}	

	/**
	 * Needed to translate filters to json
	 * @param items
	 * @return
	 */
	protected String serializeItems(List items) {
	    // Produces a JavaScript array literal such as [{key: "k", title: "T", filtered: true}],
	    // with ", " between objects and no trailing comma; each item must be an
	    // ExtendedColumnInfo.
	    StringBuffer sb=new StringBuffer();
	    sb.append("[");

	    Iterator it = items.iterator();

	    ExtendedColumnInfo ci;
	    while (it.hasNext()) {
	        ci = (ExtendedColumnInfo) it.next();

	        sb.append("{");
	        sb.append("key: "); sb.append("\""); sb.append(ci.getTitleKey()); sb.append("\"");sb.append(", ");
	        sb.append("title: "); sb.append("\""); sb.append(ci.getTitle()); sb.append("\"");sb.append(", ");
	        sb.append("filtered: "); sb.append(ci.isFiltered());
	        sb.append("}");

	        if (it.hasNext()) sb.append(", ");
	    }

	    sb.append("]");
	    return sb.toString();
	}

	/* ++++++++  II. GETTERS and SETTERS ++++++++ */
	
	/**
     * @param logService
     */
    public void setLogService(LoggingService logService) {
		// Read only in getHeaderLabel's error path.
		this.logService = logService;
	}

    public boolean isUseNoWrap() {
        return useNoWrap;
    }

    /**
     * 
     * @param useNoWrap
     */
    public void setUseNoWrap(boolean useNoWrap) {
        this.useNoWrap = useNoWrap;
    }

    public boolean isUsePadding() {
        return usePadding;
    }

    public void setUsePadding(boolean usePadding) {
        this.usePadding = usePadding;
    }
    public String[] getHiddenColumns() {
        return hiddenColumns;
    }

    public void setHiddenColumns(String[] hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }
}
