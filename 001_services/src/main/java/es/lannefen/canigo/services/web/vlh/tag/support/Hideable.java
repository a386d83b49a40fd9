package es.lannefen.canigo.services.web.vlh.tag.support;

/**
 * Interfaz que permite configurar columnas ocultas en el proveedor de datos que
 * genera los datos de la lista.
 */
public interface Hideable {
  
  /**
   * Request parameter holding comma-separated hidden column names;
   * ExcelDisplayProvider.getInstance reads it.
   */
  public static final String HIDDEN_COLUMNS_PARAM_NAME = "hiddenColumns";
  
  /** Getter para los nombres de las columnas ocultas. */
  String[] getHiddenColumns();

  /** Setter para los nombres de las columnas ocultas. */
  void setHiddenColumns(String[] columns);
}
