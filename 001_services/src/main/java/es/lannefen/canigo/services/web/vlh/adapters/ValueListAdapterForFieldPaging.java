package es.lannefen.canigo.services.web.vlh.adapters;

import net.mlw.vlh.ValueListAdapter;

/**
 * Value list adapter using pagination based on a field
 */
public interface ValueListAdapterForFieldPaging extends ValueListAdapter {

	/**
	 * Sets the name of the field used for paging
	 */
	public void setPagingField(String pagingField);
}
