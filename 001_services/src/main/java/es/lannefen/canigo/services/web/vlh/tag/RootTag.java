package es.lannefen.canigo.services.web.vlh.tag;

import es.lannefen.canigo.services.web.utils.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;

import net.mlw.vlh.web.ValueListConfigBean;
import net.mlw.vlh.web.tag.ValueListSpaceTag;
import net.mlw.vlh.web.tag.support.DisplayProvider;

import org.springframework.web.util.ExpressionEvaluationUtils;

/**
 * ValueListHandler root tag. We have extended this class in order to add support
 * for different configurations for this component.
 * 
 */
public class RootTag extends ValueListSpaceTag {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	/** Default display provider. */
	private DisplayProvider displayProvider;
	/** Display identifier. */
	private String display;
	/** Specify the filter key for the column filter. */
	private String filterKey;
	/** Enable filters functionality and panel. */
	private boolean enableColumnFilter = false;
	
	/**
	 * Hierarchy discriminators: pipe-separated list of properties used to compute
	 * the hierarchy level of each row. The level of a row is the number of leading
	 * discriminators whose values are equal to those of the previous row.
	 */
	private String hierarchyDiscriminators = null;
	private List hierarchyDiscriminatorsList = new ArrayList();
	private List hierarchyLevelPerRow = new ArrayList();
	

	/**
	 * {@inheritDoc}
	 * @return the return code of the tag
	 */
	public int doStartTag() throws JspException {
		try {
			// The display attribute may be an expression. It is evaluated before the provider is
			// looked up by name.
			String resolvedDisplay = ExpressionEvaluationUtils.evaluateString("display", display, pageContext);
			displayProvider = getConfig().getDisplayProvider(resolvedDisplay);
		} catch (JspException ex) {
			LOGGER.error("Cannot resolve arguments: " + display);
			throw new JspException(ex);
		}
		int ret = super.doStartTag();
		// Levels are computed from getValueList() after the superclass start tag has run.
		resolveHierarchyLevelsPerRow();
		return ret;
	}

	public DisplayProvider getDisplayProvider() {
		// Falls back to the "html" provider, then to the library default.
		if (displayProvider == null) {
			displayProvider = getConfig().getDisplayProvider("html");
			if (displayProvider == null) {
				LOGGER.error("Error getting default DisplayProvider (html).");
				displayProvider = ValueListConfigBean.DEFAULT_DISPLAY_PROVIDER;
			}
		}
		return displayProvider;
	}

	public boolean isEnableColumnFilter() {
		return enableColumnFilter;
	}

	public void setEnableColumnFilter(boolean enableColumnFilter) {
		this.enableColumnFilter = enableColumnFilter;
	}
	
	public String getFilterKey() {
		return filterKey;
	}

	public void setFilterKey(String filterKey) {
		this.filterKey = filterKey;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * @return Returns the hierarchyDiscriminators.
	 */
	public String getHierarchyDiscriminators() {
		return hierarchyDiscriminators;
	}
    /**
     * @param hierarchyDiscriminators The hierarchyDiscriminators to set.
     */
    public void setHierarchyDiscriminators(String hierarchyDiscriminators) {
    	this.hierarchyDiscriminators = hierarchyDiscriminators;
    	
    	// null keeps the previous list. "a|b" becomes [a, b].
    	if (hierarchyDiscriminators != null) {
			hierarchyDiscriminatorsList.clear();
	    	StringTokenizer st = new StringTokenizer(hierarchyDiscriminators, "|");
	    	while (st.hasMoreTokens()) {
	    		hierarchyDiscriminatorsList.add(st.nextToken());
	    	}
    	}
    }

    
    public Integer getHierarchyLevel(int rowNumber) {
    	// Out-of-range rows give -1, which RowTag treats as having no level.
    	if (rowNumber >= 0 && rowNumber < hierarchyLevelPerRow.size()) {
    		return (Integer) hierarchyLevelPerRow.get(rowNumber);
    	} else {
    		return new Integer("-1");
    	}
    }
    
    public Integer getHierarchyLevel(Integer rowNumber) {
    	return getHierarchyLevel(rowNumber.intValue());
    }
    
    @SuppressWarnings("unchecked")
	protected void resolveHierarchyLevelsPerRow() throws JspException {
    	// Without discriminators, levels from an earlier run are left as they are.
    	if (hierarchyDiscriminatorsList != null && !hierarchyDiscriminatorsList.isEmpty()) {
    		hierarchyLevelPerRow.clear();
    		
    		List list = getValueList().getList();
    		Object current = null;
    		String currentDiscriminator = null;
    		Object currentValueForDisc = null;
    		Map previousValuesForDisc = new HashMap();
    		
    		for (Iterator rowIter = list.iterator(); rowIter.hasNext(); ) {
    			current = rowIter.next();
    			boolean fi = false;
    			int lvl = 0;
    			// Counting stops at the first discriminator that differs, but every discriminator's
    			// value is kept for the next row. With a|b and rows (1,x), (1,y), (2,x), (2,x), the
    			// levels are 0, 1, 0, 2.
    			for (Iterator discIter = hierarchyDiscriminatorsList.iterator(); discIter.hasNext(); ) {
    				currentDiscriminator = (String) discIter.next();
    				try {
						currentValueForDisc = BeanUtils.getBeanUtilsBean().getPropertyUtils().getProperty(current, currentDiscriminator);
					} catch (Exception e) {
						throw new JspException("Algun dels discriminadors de hierarquia definits no es una propietat valida!", e);
					} 
    				// Property values must be non-null, because equals is called on the current
    				// one.
    				if (!fi && currentValueForDisc.equals(previousValuesForDisc.get(currentDiscriminator))) {
    					lvl++;
    				} else {
    					fi = true;
    				}
    				previousValuesForDisc.put(currentDiscriminator, currentValueForDisc);
    			}
    			hierarchyLevelPerRow.add(new Integer(lvl));
    		}
    	}
    }
}
