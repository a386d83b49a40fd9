package es.lannefen.canigo.services.web.vlh.tag.support;

import java.util.List;

import net.mlw.vlh.ValueListInfo;
import net.mlw.vlh.web.tag.TableInfo;
import net.mlw.vlh.web.tag.support.Attributes;
import net.mlw.vlh.web.tag.support.ColumnInfo;

/**
 * <p>
 * DisplayProvider extendido a nuestra necesidad.
 * </p>
 *
  */
public interface DisplayProvider extends net.mlw.vlh.web.tag.support.DisplayProvider {

	/**
	 * Obtiene el HTML necesario para filtrar una columna dada.
	 *
	 * @param filterCssClass
	 * @param showString
	 * @param updHidden
	 * @return String
	 */
	public String getColumnFilter ( String filterCssClass, String showString, boolean updHidden);

	/**
	 * Obtiene el menú de filtrado para una columna dada.
	 *
	 * @param property
	 * @param valueList
	 * @param defaultSort
	 * @return String
	 */
	public String getFilterMenu(String property, List valueList, Integer defaultSort);

	/**
	 * Método a utilizar en la fase previa de las celdas.
	 *
	 * @param rowIndex
	 * @param colInfo
	 * @param attributes
	 * @return String
	 */
	public String getCellPreProcess(Integer rowIndex, ExtendedColumnInfo colInfo, Attributes attributes );


	/**
	 * Método a utilizar en la fase previa de las celdas de cabecera.
	 *
	 * @param columnInfo
	 * @param valueListInfo
	 * @return
	 */
	public String getHeaderCellPreProcess(ExtendedColumnInfo columnInfo, ValueListInfo valueListInfo);


	/**
	 * Obtiene el título de la columna.
	 *
	 * @param columnOverrides
	 * @param tableInfo
	 * @param pController
	 * @return
	 */
	public String getHeaderLabel(ColumnInfo columnOverrides, TableInfo tableInfo, ValueListInfo pController);
}
