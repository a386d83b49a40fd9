package es.lannefen.canigo.services.web.vlh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mlw.vlh.PagingInfo;
import net.mlw.vlh.ValueListInfo;

/**
 * This class extend functionality of net.mlw.vlh.ValueListInfo to
 * remember the field used for paging and its value
 * and remember entries per page. Also, it remembers whether all results
 * were gotten in one page and an explicit total number of pages
 */
public class ExtendedValueListInfo extends ValueListInfo implements Serializable, PagingInfo {

	// Serial Version UID
	private static final long serialVersionUID = 1L;

	// Total Number of pages used (-1 means computed by the superclass)
	private int totalNumberOfPages = -1;
	
	// Name of field used for paging
	private String pagingFieldName = null;
	
	// ID or value of the field for the last page
	private Object pagingFieldValue = null;
	
	// Remember if all results have been gotten
	private boolean isGetAllResults = false;
	
	// List of entries per page
	private List entriesPerPage = new ArrayList();
	
	
	/**
	 * Constructor
	 */
	public ExtendedValueListInfo() {
		super();
	}

	/**
	 * Constructor with parameters
	 */
	public ExtendedValueListInfo(Map parameters) {
	    super(parameters);
	}
	
	/**
	 * Full parameters constructor
	 */
	public ExtendedValueListInfo(String primaryColumn, Integer primaryDirection, 
			Map filters) {
		super(primaryColumn, primaryDirection, filters);
	}
	
	/**
	 * Short parameters constructor
	 */
	public ExtendedValueListInfo(String primaryColumn, Integer primaryDirection){
		super(primaryColumn, primaryDirection);
	}

	/**
	 * Constructor from superclass copying all information
	 */
	public ExtendedValueListInfo(ValueListInfo vli){
		
		// ValueListInfo Information
		this.setFilters(vli.getFilters());
		// Only the base paging and focus state is copied. Sort column and direction are not
		// carried over.
		this.setDoFocus(vli.isDoFocus());
		this.setFocusedRowNumberInTable(vli.getFocusedRowNumberInTable());
		this.setFocusProperty(vli.getFocusProperty());
		this.setFocusStatus(vli.getFocusStatus());
		this.setFocusValue(vli.getFocusValue());
		this.setPagingNumberPer(vli.getPagingNumberPer());
		this.setPagingPage(vli.getPagingPage());
		this.setTotalNumberOfEntries(vli.getTotalNumberOfEntries());
		
		// ExtendedValueListInfo extra information
		if (vli instanceof ExtendedValueListInfo) {
			ExtendedValueListInfo evli = (ExtendedValueListInfo)vli;
			// The source's list instance is shared, not copied, so changes through either object
			// are seen by both.
			this.setEntriesPerPage(evli.getEntriesPerPage());
			this.setGetAllResults(evli.isGetAllResults());
			this.setPagingFieldName(evli.getPagingFieldName());
			this.setPagingFieldValue(evli.getPagingFieldValue());
			this.setTotalNumberOfPages(evli.getTotalNumberOfPages());
		}
	}
	
	/**
	 * Get number of pages
	 */
	public int getTotalNumberOfPages() {
		// -1 is the sentinel for "let the superclass compute it". Any other value, including 0,
		// overrides that computation. Setting -1 again restores it.
		if (totalNumberOfPages != -1) {
			return totalNumberOfPages;
		} else {
			return super.getTotalNumberOfPages();
		}
	}
	
	/**
	 * Set total number of pages
	 */
	public void setTotalNumberOfPages(int totalNumberOfPages) {
		this.totalNumberOfPages = totalNumberOfPages;
	}

	/**
	 * Gets paging fiedl name
	 */
	public String getPagingFieldName() {
		return pagingFieldName;
	}

	/**
	 * Sets paging field name value
	 */
	public void setPagingFieldName(String pagingFieldName) {
		this.pagingFieldName = pagingFieldName;
	}

	/**
	 * Gets paging field value
	 */
	public Object getPagingFieldValue() {
		return pagingFieldValue;
	}

	/**
	 * Sets paging field value
	 */
	public void setPagingFieldValue(Object pagingFieldValue) {
		this.pagingFieldValue = pagingFieldValue;
	}

	/**
	 * Gets if results have been all gotten in this servlet call
	 */
	public boolean isGetAllResults() {
		return isGetAllResults;
	}

	/**
	 * Sets value indicating if all results have been gotten in this servlet call
	 */
	public void setGetAllResults(boolean isGetAllResults) {
		this.isGetAllResults = isGetAllResults;
	}
	
	/**
	 * Gets list remembering entries per page
	 */
	public List getEntriesPerPage() {
		return entriesPerPage;
	}

	/**
	 * Sets list remembering entries per page
	 */
	public void setEntriesPerPage(List entriesPerPage) {
		// Keeps the given reference. Passing null makes the getter return null instead of an empty
		// list.
		this.entriesPerPage = entriesPerPage;
	}

}
