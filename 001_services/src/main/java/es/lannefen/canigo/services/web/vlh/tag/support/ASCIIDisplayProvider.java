package es.lannefen.canigo.services.web.vlh.tag.support;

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

import org.springframework.web.util.HtmlUtils;

/**
 * <p>
 * Generador de l'arxiu ASCII que conté la informació dels élements de la llista per ser exportada.
 * </p>
 *
 */
public class ASCIIDisplayProvider implements net.mlw.vlh.web.tag.support.DisplayProvider, Hideable {

    /**
     * Constant del nom de la List
     */
    public static final String BEAN_VALUE_LIST_NAME = "__theBeanListName__";

    /**
     * sufix del ASCIIDisplayProvider
     */
    public static final String DISPLAY_PROVIDER_SUFFIX = "__ASCIIDisplayProvider__";

    /**
     * Constant del MimeType de l'arxiu
     */
    public static final String CONTENT_TYPE = "text/plain";

    /**
     * Format dels fins de línea en format Linux
     */
    public static final String FORMAT_UNIX = "unix";

    /**
     * Format dels fins de línea en format Microsoft Windows
     */
    public static final String FORMAT_WINDOWS = "windows";

    /**
     * Formats de fi de línia disponibles
     */
    private static Map lineFormats = new HashMap();

    /**
     * Names that may appear in the column delimiter, each mapped to the text that replaces it. The
     * "newline" entry is added by generateASCII once the line ending is known, so each provider
     * has its own map.
     */
    private Map specialChars = new HashMap();

    /**
     * Servei d'internalització
     */
    private I18nService i18nService = null;

    /**
     * Servei de Log
     */
    private LoggingService logService = null;

    /**
     * May hold names from specialChars, e.g. "tab", which parseSpecialChars expands. It must be
     * set before generateASCII, because parseSpecialChars calls replaceAll on it.
     */
    private String columnDelimiter;

    private String endLine;

    private String fileFormat;

    private TableInfo tableInfo;

    private String [] hiddenColumns;


    /**
     * Índexs de les columnes que s'ometen en l'arxiu ASCII
     */
    private Map skippedColumnIndexes = new HashMap();

    /**
     * Llista dels valors de les celres de la llista
     */
    private List cellValues = new ArrayList();

    /**
     * Text de la cel·la en curs
     */
    private StringBuffer cell;

    /**
     * Colecció de les capcaleres
     */
    private List headers = new ArrayList();

    /**
     * Llistat de les columnes de la llista a ometre
     */
    private List skipColumns = new ArrayList();

    /**
     * Nombre de columnes
     */
    private int nCols = 0;

    /**
     * Nombre de files
     */
    private int nRows = 0;

    static {
        lineFormats.put(FORMAT_UNIX, "\n");
        lineFormats.put(FORMAT_WINDOWS, "\r\n");
    }

    {
        specialChars.put("tab", "\t");
    }

    /**
     * Returns the provider that getHeaderRowPostProcess stored in this same request, or null if no
     * table registered one. The comma-separated "hiddenColumns" request parameter adds to
     * skipColumns.
     */
    public static ASCIIDisplayProvider getInstance(HttpServletRequest request) {
        String beanName = (String) request.getAttribute(BEAN_VALUE_LIST_NAME);
        if (beanName != null) {
            ASCIIDisplayProvider adp = (ASCIIDisplayProvider) request
                    .getAttribute(beanName + DISPLAY_PROVIDER_SUFFIX);
            String hiddenCols = request.getParameter(HIDDEN_COLUMNS_PARAM_NAME);
            // For "a,,b" the entries "a" and "b" are added. Entries that are blank after trimming
            // are dropped, and the rest are added untrimmed.
            if(hiddenCols != null && !hiddenCols.trim().equals("")){
                adp.hiddenColumns = hiddenCols.split(",");
                for(int i=0; i<adp.hiddenColumns.length; i++){
                    if(!adp.hiddenColumns[i].trim().equals("")){
                        adp.skipColumns.add(adp.hiddenColumns[i]);
                    }
                }
                return adp;
            } else {
                return adp;
            }
        } else {
            return null;
        }
    }

    /**
     * Genera l'arxiu ASCII amb la informació de la llista
     *
     * @return l'arxiu ASCII requerit
     */
    public String generateASCII() {
        // An unknown or null fileFormat falls back to Windows line endings ("\r\n").
        String lineFormat = (String) lineFormats.get(fileFormat);
        if (lineFormat == null) {
            debug("No s'ha trobat el format de fitxer especificat. S'utilitzara el format de Windows.");
            lineFormat = (String) lineFormats.get(FORMAT_WINDOWS);
        }

        // This must run before parseSpecialChars so that a delimiter written as "newline" expands
        // to the chosen line ending.
        specialChars.put("newline", lineFormat);
        endLine = lineFormat;

        parseSpecialChars();

        StringBuffer sb = new StringBuffer();
        generateHeaders(sb);
        // The first line ending closes the header line and the second leaves a blank line before
        // the data.
        sb.append(endLine);
        sb.append(endLine);
        generateContent(sb);
        return sb.toString();
    }

    /**
     * Si s'ha de generar el cos o no
     *
     * @return No s´ha de generar
     */
    public boolean doesIncludeBodyContent() {
        return false;
    }

    /**
     * Efecutua el preprocés de l'emfase de cada columna
     *
     * @param text: Text de la cel·la
     * @param emphasisPattern: Patró d'èmfasis de la columna
     * @param style: Format
     * @return text buida
     *
     */
    public String emphase(String text, String emphasisPattern, String style) {
        // The text is added to the current cell and nothing is rendered in the page.
        cell.append(text);
        return "";
    }

    /**
     * Efectua el postprocés de la creació de la cel·la
     *
     * @return text buida
     *
     */
    public String getCellPostProcess() {
        // Each cell is stored here, empty when no text was given (a column with no property).
        // Cells arrive row by row, so cellValues is a flat row-major list.
        cellValues.add(cell.toString());
        return "";
    }


    /**
     * Efectua el preprocés de la creació de la cel·la
     *
     * @return text buida
     *
     */
    public String getCellPreProcess(Attributes attributes) {
        cell = new StringBuffer();
        return "";
    }

    /**
     * Efectua el postprocés de la creació de la cel·la de la subcapçalera
     *
     * @return text buida
     *
     */
    public String getHeaderCellPostProcess() {
        // Counts columns; generateContent uses this count as the row width when indexing into
        // cellValues.
        nCols++;
        return "";
    }

    /**
     * Efectua el preprocés de la creació de la cel·la de la subcapçalera
     *
     * @param colInfo: Informació de la columna
     * @param vliInfo: Informació de la llista
     * @return text buida
     *
     */
    public String getHeaderCellPreProcess(ColumnInfo colInfo, ValueListInfo vliInfo) {
        return "";
    }

    /**
     * Recull la informació de la capçalera de la columna
     *
     * @param colInfo: Informació de la columna
     * @param tableInfo: Informació de la taula
     * @param vliInfo: Informació de la llista
     * @param excludedParams: Paràmetres inclosos
     * @return text buida
     *
     */
    public String getHeaderLabel(ColumnInfo colInfo, TableInfo tableInfo, ValueListInfo vliInfo, Map excludedParams) {
        this.tableInfo = tableInfo;
        headers.add(colInfo);
        return "";
    }

    /**
     * Efectua el postprocés de la creació de la fila de la subcapçalera
     *
     * @return text buida
     *
     */
    public String getHeaderRowPostProcess() {
        if(tableInfo != null){
            // Registers this provider under the table name so getInstance can find it later in the
            // same request.
            tableInfo.getPageContext().getRequest().setAttribute(tableInfo.getName()+DISPLAY_PROVIDER_SUFFIX, this);
            tableInfo.getPageContext().getRequest().setAttribute(BEAN_VALUE_LIST_NAME, tableInfo.getName());
        }
        return "";
    }

    /**
     * Efectua el preprocés de la creació de la fila de la sucapçalera
     *
     * @return text buida
     *
     */
    public String getHeaderRowPreProcess() {
        return "";
    }

    /**
     * Propietat d'obtenció del MimeType del xarxiu
     *
     * @return MimeType de l'arxiu
     */
    public String getMimeType() {
        return CONTENT_TYPE;
    }

    /**
     * Efectua el postprocés de la creació de la fila
     *
     * @return text buida
     *
     */
    public String getRowPostProcess() {
        // Counts rows; generateContent emits at most this many data lines.
        nRows++;
        return "";
    }

    /**
     * Efectua el preprocés de la creació de la fila
     *
     * @return text buida
     *
     */
    public String getRowPreProcess(Attributes attributes) {
        return "";
    }

    /**
     * Genera la capçalera del xarxiu de exportació
     *
     * @param sb: Objecte StringBuffer que conté l'arxiu ASCII
     *
     */
    protected void generateHeaders(StringBuffer sb) {
        // Skipped column indexes here start at 0, the same as j in generateContent.
        int columnIndex = 0;
        boolean firstHeader = true;
        for (Iterator it = headers.iterator(); it.hasNext(); ) {
            ColumnInfo ci = (ColumnInfo) it.next();
            // If there is no title, the adapter property name is used instead, and without either
            // the header is empty.
            String header = ci.getTitle() != null ? ci.getTitle() : ci.getAdapterPropertyName();
            if (header == null) {
                header = "";
            }

            // Trobar l'índex de la columna excloida(si s'escau)
            boolean skipped = false;
            if (skipColumns != null) {
                for (Iterator skipIt = skipColumns.iterator(); skipIt.hasNext(); ) {
                    // Skip entries are message keys. A column is skipped when the resolved message
                    // equals its header text.
                    String skippedColumn = i18nService.getMessage((String) skipIt.next());
                    if (skippedColumn.equals(header)) {
                        skippedColumnIndexes.put(new Integer(columnIndex), Boolean.TRUE);
                        skipped = true;
                        break;
                    }
                }
            }

            // The delimiter goes before every header written but the first, so a skipped last
            // column leaves none at the end of the line.
            if (!skipped) {
                if (!firstHeader) {
                    sb.append(columnDelimiter);
                }
                sb.append(header.toUpperCase());
                firstHeader = false;
            }
            columnIndex++;
        }
    }

    /**
     * Genera l'arxiu de bolcat amb el contingut de la cel·la
     *
     * @param sb: Objecte StringBuffer que conté l'arxiu ASCII
     *
     */
    protected void generateContent(StringBuffer sb) {
        // Cell (i, j) sits at index i * nCols + j. With nCols = 3, row 2 column 1 is at index 7.
        for (int i = 0; i < nRows; i++) {
            // Recollir les cel·les visibles de la fila
            List cells = new ArrayList();
            for (int j = 0; j < nCols; j++) {
                // Positions past the collected values are left out, so a short last row only emits
                // the cells it has.
                if (i * nCols + j < cellValues.size()) {
                    // Hi ha valor
                    boolean skippedColumn = skippedColumnIndexes.get(new Integer(j)) != null;
                    if (!skippedColumn) {
                        String value = (String) cellValues.get(i * nCols + j);
                        value = HtmlUtils.htmlUnescape(value);

                        cells.add(value);
                    } else {
                        debug("Skipping column " + cellValues.get(i * nCols + j));
                    }
                }
            }

            // Generar codi ASCII
            for (Iterator it = cells.iterator(); it.hasNext(); ) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(columnDelimiter);
                } else {
                    sb.append(endLine);
                }
            }
        }
    }

    /**
     * Substitueix els noms de caràcters especials del separador de columna pel seu valor
     *
     */
    protected void parseSpecialChars() {
        for (Iterator it = specialChars.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = (String) specialChars.get(key);

            // Each key is used as a regular expression. With "tab", a delimiter of "tab" becomes
            // "\t".
            columnDelimiter = columnDelimiter.replaceAll(key, value);
        }
    }

    /**
     * Escriu un missatge de depuració si el servei de log ho permet
     *
     * @param msg: Missatge
     */
    private void debug(String msg) {
        if (logService != null && logService.getLog(getClass()).isDebugEnabled()) {
            logService.getLog(getClass()).debug(msg);
        }
    }

    /**
     * Clar per assignar la columna separadora
     *
     * @param columnDelimiter: Nou separador de la columna
     *
     */
    public void setColumnDelimiter(String columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
    }

    /**
     * Propietat d'obtenció del separador de la columna
     *
     * @return separador de la columna
     *
     */
    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    /**
     * Clar per assignar el servei d'internalització
     *
     * @param i18nService: Nou servei d'internalització
     *
     */

    public void setI18nService(I18nService i18nService) {
        this.i18nService = i18nService;
    }

    /**
     * Clar per assignar el servei de log
     *
     * @param logService: Nou servei de log
     *
     */
    public void setLogService(LoggingService logService) {
        this.logService = logService;
    }

    /**
     * Clar per assignar la llista de columnes a ommetre
     *
     * @param skipColumns: Nova llista de columnes a ommetre
     *
     */
    public void setSkipColumns(List skipColumns) {
        this.skipColumns = skipColumns;
    }

    /**
     * Obtenció del format de l'arxiu
     *
     * @return fileFormat
     */
    public String getFileFormat() {
        return fileFormat;
    }

    /**
     * Clar del format del xarxiu
     *
     * @param fileFormat
     */
    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    /**
     * Obtenció de l'array de String amb els noms de les columnes a ometre
     *
     * @return hiddenColumns
     */
    public String[] getHiddenColumns() {
        return hiddenColumns;
    }

    /**
     * Assignació de l'array de String amb els noms de les columnes a ometre
     *
     * @param hiddenColumns
     */
    public void setHiddenColumns(String[] hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }
}
