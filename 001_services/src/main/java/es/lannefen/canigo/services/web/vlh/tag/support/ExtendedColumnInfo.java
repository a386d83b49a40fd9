package es.lannefen.canigo.services.web.vlh.tag.support;

import net.mlw.vlh.web.tag.support.ColumnInfo;

/**
 * <p>
 * Objeto de información extendida de la columna.
 * </p>
 *
  */
public class ExtendedColumnInfo extends ColumnInfo {

	  /**
	   * Índice de la columna en la tabla.
	   */
	  private Integer columnIndex;

	  /**
	   * Clave del título utilizada para i18n.
	   */
	  private String titleKey;

	  /**
	   * Si la columna está oculta o no.
	   */
	  private boolean hidden;

	  /**
	   * Si la columna está filtrada o no.
	   */
	  private boolean filtered;


	  /**
	   * Tooltip
	   */
	  private String tooltipText;

	  /**
	   * Lista a la que hace referencia la columna.
	   */
	  private String listId;

	  /**
	   * Constructor básico.
	   *
	   * @param title
	   * @param propertyName
	   * @param defaultSort
	   * @param attributes
	   */
	  public ExtendedColumnInfo(String title, String propertyName,Integer defaultSort, String attributes) {
	    // titleKey, columnIndex and listId stay null, and hidden and filtered stay false, until
	    // set.
	    super ( title, propertyName, defaultSort, attributes );
	  }


	  /**
	   * tooltipText is not among these arguments and stays null until setTooltipText is called.
	   */
	  public ExtendedColumnInfo(String title, String titleKey, String propertyName, Integer defaultSort,
        String attributes, Integer columnIndex, boolean hidden, boolean filtered,
        String listId) {
    super ( title, propertyName, defaultSort, attributes );
    this.titleKey = titleKey;
    this.columnIndex = columnIndex;
    this.hidden = hidden;
    this.filtered = filtered;
    this.listId = listId;
  }

  /**
	 * @return Returns the titleKey.
	 */
	public String getTitleKey() {
		return titleKey;
	}

	/**
	 * @param titleKey The titleKey to set.
	 */
	public void setTitleKey(String titleKey) {
		this.titleKey = titleKey;
	}
	/**
	 * Get the Column Index.
	 *
	 * @return Integer
	 */
	public Integer getColumnIndex() {
	    	// May be null when the short constructor was used and setColumnIndex was never called.
	    	return columnIndex;
	  }

	  /**
	   * @param columnIndex The columnIndex to set.
	   */
	  public void setColumnIndex(Integer columnIndex) {
	    	this.columnIndex = columnIndex;
	  }

	  /**
	   * Is the Column hidden?
	   *
	   * @return boolean
	   */
	  public boolean isHidden() {
	    	return hidden;
	  }

	  /**
	   * @param hidden The hidden to set.
	   */
	  public void setHidden(boolean hidden) {
	    	this.hidden = hidden;
	  }

	  /**
	   * Is the Column filtered?
	   *
	   * @return boolean
	   */
	  public boolean isFiltered() {
	    	return filtered;
	  }

	  /**
	   * @param filtered The filtered to set.
	   */
	  public void setFiltered(boolean filtered) {
	    	this.filtered = filtered;
	  }



	public String getTooltipText() {
		return tooltipText;
	}



	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}



	/**
	 * Null unless given to the full constructor or to setListId.
	 */
	public String getListId() {
		return listId;
	}



	public void setListId(String listId) {
		this.listId = listId;
	}
}
