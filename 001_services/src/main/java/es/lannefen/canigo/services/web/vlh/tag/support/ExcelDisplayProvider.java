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

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.util.HtmlUtils;

/**
 * <p>
 * Generador del obje HSSFWorkbook con la información de la taula per poder ser exportada a Excel.
 * </p>
 *
  */
public class ExcelDisplayProvider implements net.mlw.vlh.web.tag.support.DisplayProvider, Hideable {

    /**
     * Contant del nom de la List
     */
    public static final String BEAN_VALUE_LIST_NAME = "__theBeanListName__";

    /**
     * sufix del ExcelDisplayProvider
     */
    public static final String DISPLAY_PROVIDER_SUFFIX = "__ExcelDisplayProvider__";

    /**
     * Constant de l'array de columnes a ometre
     */
    public static final String SKIP_COLUMN_NUMBERS = "__excel_skip_column_numbers__";

    /**
     * Constant del MimeType de l'arxiu
     */
    public static final String CONTENT_TYPE = "application/vnd.ms-excel";

    /**
     * Llista de les caperçaleres
     */
    private List headers;
    /**
     * Servei d'internalització
     */
    private I18nService i18nService = null;

    /**
     * Servei de Log
     */
    private LoggingService logService = null;

    /**
     * Llistat de les columnes a ometre
     */
    private List skipColumns;

    /**
     * Llista dels objectes que conformen la llista
     */
    private ArrayList cellsValues;

    /**
     * Llista dels índexs de les columnes a ometre
     */
    private Map skippedColumnsIndexes;

    /**
     * Objecte del tipus StringBuffer que conté la informació del llistat
     */
    private StringBuffer sb;

    /**
     * Objecte que conté la informació de la taula
     */
    private TableInfo tableInfo;

    /**
     * Array de les columnes a ometre
     */
    private String [] hiddenColumns;

    /**
     * Nombre de columnes
     */
    private int nColumns;

    /**
     * Nombre de files
     */
    private int nRows;

    /**
     * Constructor de la classe
     */
    public ExcelDisplayProvider() {
        // All counters and buffers start empty. Each instance collects exactly one table's cells.
        cellsValues = new ArrayList();
        headers = new ArrayList();
        skippedColumnsIndexes = new HashMap();
        sb = new StringBuffer();
        skipColumns = new ArrayList();
        nColumns = 0;
        nRows = 0;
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
     * Returns the provider that getHeaderRowPostProcess stored in this same request, or null if no
     * table registered one. Non-blank entries of the comma-separated "hiddenColumns" parameter are
     * appended untrimmed to skipColumns.
     */
    public static ExcelDisplayProvider getInstance(HttpServletRequest request) {
        String beanName = (String) request.getAttribute(BEAN_VALUE_LIST_NAME);
        if (beanName != null) {
            ExcelDisplayProvider edp = (ExcelDisplayProvider) request
                    .getAttribute(beanName + DISPLAY_PROVIDER_SUFFIX);
            String hiddenCols = request.getParameter(HIDDEN_COLUMNS_PARAM_NAME);
            if(hiddenCols != null && !hiddenCols.trim().equals("")){
                edp.hiddenColumns = hiddenCols.split(",");
                for(int i=0; i<edp.hiddenColumns.length; i++){
                    if(!edp.hiddenColumns[i].trim().equals("")){
                        edp.skipColumns.add(edp.hiddenColumns[i]);
                    }
                }
                return edp;
            } else {
                return edp;
            }
        } else {
            return null;
        }
    }


    /**
     * Genera l'obje EXCEL amb la informació de la llista
     *
     * @param workbook: Obje EXCEL
     * @param request: HttpServletRequest amb la informació de la petició
     */
    public void buildWorkbook(HSSFWorkbook workbook, HttpServletRequest request) throws Exception {
        // generateHeaders and generateContent look up the sheet by this name, so the name must
        // match there.
        HSSFSheet sheet = workbook.createSheet("Sheet");
        sheet.setDefaultColumnWidth((short)20);

        // Comprobar a omitir columnes de la llista
        List skipColumnNumbers = (ArrayList) request.getAttribute(SKIP_COLUMN_NUMBERS);

        if (skipColumnNumbers != null) {
            for (Iterator it = skipColumnNumbers.iterator(); it.hasNext(); ) {
                // Entries must be numeric strings giving 1-based column positions; a non-numeric
                // entry throws NumberFormatException.
                skippedColumnsIndexes.put(new Integer((String) it.next()), new Boolean(true));
            }
        }

        // Obtenir les capçaleres
        int visibleColumns = generateHeaders(workbook);
        // When every column is hidden, one empty cell is put in the header row, which
        // generateHeaders has already created, and no data rows are written.
        if(visibleColumns==0)
            sheet.getRow(0).createCell((short)0);
        else
            generateContent(workbook);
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
     * Efectua el preprocés per a la fase de la fila de la capçalera
     *
     * @return text buida
     *
     */
    public String getHeaderRowPreProcess() {
        if(logService != null) logService.getLog(getClass()).debug("getHeaderRowPreProcess()");
        return "";
    }

    /**
     * Efectua el postprocés per a la fase de la fila de la capçalera
     *
     * @return text buida
     *
     */
    public String getHeaderRowPostProcess() {
        if(logService != null) logService.getLog(getClass()).debug("getHeaderRowPostProcess()");
        if(tableInfo != null){
            tableInfo.getPageContext().getRequest().setAttribute(tableInfo.getName()+DISPLAY_PROVIDER_SUFFIX, this);
            tableInfo.getPageContext().getRequest().setAttribute(BEAN_VALUE_LIST_NAME, tableInfo.getName());
        }
        return "";
    }

    /**
     * Efectua el preproces de la fase de la cel·la de la capçalera
     *
     * @param columnInfo: Informació de la taula
     * @param value: Informació de la llista
     * @return text buida
     *
     */
    public String getHeaderCellPreProcess(ColumnInfo columnInfo, ValueListInfo value) {
        // Columns are counted and their info is collected here, before the label is rendered.
        nColumns++;
        if(logService != null) logService.getLog(getClass()).debug("getHeaderCellPreProcess(): "+columnInfo+","+value);
        headers.add(columnInfo);
        return "";
    }

    /**
     * Efectua el postprocés de la fase de la cel·la de la capçalera
     *
     * @return text buida
     *
     */
    public String getHeaderCellPostProcess() {
        if(logService != null) logService.getLog(getClass()).debug("getHeaderCellPostProcess()");
        return "";
    }

    /**
     * Recolector de la informació de la columna
     *
     * @param columnInfo: Informació de la columna
     * @param tableInfo: Informació de la taula
     * @param info: Informació de la llista
     * @param includeParameters: Paràmetres inclosos
     * @return text buida
     *
     */
    public String getHeaderLabel(ColumnInfo columnInfo, TableInfo tableInfo, ValueListInfo info, Map includeParameters) {
        if(logService != null) logService.getLog(getClass()).debug("getHeaderLabel(): cInfo="+columnInfo+",tInfo="+tableInfo+",iParam="+includeParameters);
        this.tableInfo=tableInfo;
        return "";
    }

    /**
     * Efectua el preprocés per a la fase de la fila
     *
     * @return text buida
     *
     */
    public String getRowPreProcess(Attributes attributes) {
        // Rows are counted at the start of each row; generateContent uses this count as the row
        // limit.
        nRows++;
        if(logService != null) logService.getLog(getClass()).debug("getRowPreProcess()");
        return "";
    }


    /**
     * Efectua el postprocés per a la fase de la fila
     *
     * @return text buida
     *
     */
    public String getRowPostProcess() {
        if(logService != null) logService.getLog(getClass()).debug("getRowPostProcess()");
        return "";
    }

    /**
     * Efectua el preprocés de la cel·la
     *
     * @return text buida
     *
     */
    public String getCellPreProcess(Attributes attributes) {
        // A new buffer is started for each cell. All emphase calls until getCellPostProcess are
        // joined into that cell's text.
        sb = new StringBuffer();
        if(logService != null) logService.getLog(getClass()).debug("getCellPreProcess()");
        return "";
    }

    /**
     * Efectua el postprocés de la cel·la
     *
     * @return text buida
     *
     */
    public String getCellPostProcess() {
        if(logService != null) logService.getLog(getClass()).debug("getCellPostProcess()");
        // cellsValues is a flat row-major list: cell (i, j) is at index i * nColumns + j.
        cellsValues.add(sb.toString());
        return "";
    }

    /**
     * Efectua el tractament de l'èmfasis a la cel·la
     *
     * @return text buida
     *
     */
    public String emphase(String text, String emphasisPattern, String style) {
        if(logService != null) logService.getLog(getClass()).debug("emphase() text="+text);
        sb.append(text);
        return "";
    }

    /**
     * Genera les files amb el contingut de les cel·les
     *
     * @param workbook: Objecte EXCEL
     * @throws Exception
     *
     */
    protected void generateContent(HSSFWorkbook workbook) throws Exception {
        HSSFSheet sheet = workbook.getSheet("Sheet");
        int rowsWithValue=0;
        for (int i = 0; i < nRows; i++) {
            // Comprovar les files que tenen valor
            boolean rowHasCells = false;
            List cells = new ArrayList();
            if(logService != null) logService.getLog(getClass()).debug("Processing row "+i);
            for (int j = 0; j < nColumns; j++) {
                if(logService != null) logService.getLog(getClass()).debug("Processing col "+(j+1));
                // Positions past the collected values are skipped, so a short last row yields only
                // the cells it has.
                if (i * nColumns + j < cellsValues.size()) {
                    // Hi ha valor
                    boolean skippedColumn = skippedColumnsIndexes.get(new Integer(j + 1)) != null;
                    if(logService != null) logService.getLog(getClass()).debug("Col "+(j+1)+" is skipped?"+skippedColumn);
                    if (!skippedColumn) {
                        String value = (String) cellsValues.get(i * nColumns + j);
                        value = HtmlUtils.htmlUnescape(value);

                        cells.add(value);
                        // A row is written only if at least one visible cell is non-empty; empty
                        // rows are dropped entirely.
                        if (!StringUtils.isEmpty(value)) {
                            rowHasCells = true;
                        }
                    } else {
                        if(logService != null) logService.getLog(getClass()).debug("Skipping column " + cellsValues.get(i * nColumns + j));
                    }
                }
            }

            if(logService != null) logService.getLog(getClass()).debug("Row "+i+" has not empty cells?"+rowHasCells);

            if (rowHasCells) {
                rowsWithValue++;
                // Header is row 0, so written rows start at 1. Because only written rows advance
                // the number, dropped rows leave no gaps.
                HSSFRow row = sheet.createRow(rowsWithValue);
                int currentColumn = 0;
                for (Iterator it = cells.iterator(); it.hasNext(); ) {
                    String cellValue = (String) it.next();
                    // Establir el valor de la cél·la
                    HSSFCell cell = row.createCell((short)currentColumn++);
                    if(logService != null) logService.getLog(getClass()).debug("Writing cell "+currentColumn+" with value "+cellValue);
                    cell.setCellValue(new HSSFRichTextString(cellValue));
                }
           }
        }
    }

    /**
     * Genera la capçalera del llistat EXCEL
     *
     * @param workbook: Objecte EXCEL
     * @throws Exception
     * @return numColumnes
     *
     */
    protected int generateHeaders(HSSFWorkbook workbook) throws Exception {
        if(logService != null) logService.getLog(getClass()).debug("rows="+nRows+",columns="+nColumns+",cells="+cellsValues.size());
        HSSFSheet sheet = workbook.getSheet("Sheet");
        HSSFRow row = sheet.createRow(0);
        int columnIndex = 0, includedColumnIndex=0;

        for (Iterator it = headers.iterator(); it.hasNext(); ) {
            // Incremented before use, so the first column is 1.
            columnIndex++;
            ColumnInfo headerCell = (ColumnInfo) it.next();
            String columnHeader = headerCell.getTitle();
            // If there is no title, the capitalized adapter property name is used. This can still
            // be null, and then the column's header cell is left empty.
            if(columnHeader==null) columnHeader = StringUtils.capitalize(headerCell.getAdapterPropertyName());

            // Skipping by name needs both a header and an i18n service. Without them only the
            // numeric indexes from the request apply.
            if (columnHeader != null && i18nService != null) {
                // Trobar l'índex de la columna excloida(si s'escau)
                boolean skipped = false;

                if (skipColumns != null) {
                    if(logService != null) logService.getLog(getClass()).debug("Processing header... "+columnHeader);
                    for (Iterator skipIt = skipColumns.iterator(); skipIt.hasNext(); ) {
                        String skippedColumnName = i18nService.getMessage((String) skipIt.next());
                        if(logService != null) logService.getLog(getClass()).debug("Comparing header "+columnHeader+" with "+skippedColumnName);
                        if (columnHeader.equals(skippedColumnName)) {
                            skipped = true;
                            break;
                        }
                    }
                    if (skipped) {
                        if(logService != null) logService.getLog(getClass()).debug("Skipping header "+columnHeader+" ("+columnIndex+")");
                        columnHeader = null;
                        skippedColumnsIndexes.put(new Integer(columnIndex), new Boolean(true));
                    }
                }
            }


            // Covers columns skipped by name just above and columns given by number in the
            // request.
            boolean skippedColumn = skippedColumnsIndexes.get(new Integer(columnIndex)) != null;

            if (!skippedColumn) {
                if(logService != null) logService.getLog(getClass()).debug("Including header "+columnHeader);
                columnHeader = HtmlUtils.htmlUnescape(StringUtils.defaultString(columnHeader));
                HSSFCell cell = row.createCell((short)includedColumnIndex++);
                // A new bold style and font are created for each header cell.
                HSSFCellStyle negrita = workbook.createCellStyle();
                HSSFFont font = workbook.createFont();
                font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                negrita.setFont(font);
                // add negrita cell style to cell:
                cell.setCellStyle(negrita);
                // add value to cell:
                cell.setCellValue(new HSSFRichTextString(columnHeader));
            }
        }
        // Number of header cells written. 0 means every column was skipped.
        return includedColumnIndex;
    }

    /**
     * Propietat d'obtenció del servei d'internalització
     *
     * @return servei d'internalització
     *
     */
    public I18nService getI18nService() {
        return i18nService;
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
     * Propietat d'obtenció del servei de log
     *
     * @return servei de log
     *
     */
    public LoggingService getLogService() {
        return logService;
    }

    /**
     * Clar per assignar el servei de log
     *
     * @param logService : Nou servei de log
     *
     */
    public void setLogService(LoggingService logService) {
        this.logService = logService;
    }

    /**
     * Propietat d'obtenció de la llista d'omissió de columnes
     *
     * @return llista d'omissió de columnes
     *
     */
    public List getSkipColumns() {
        return skipColumns;
    }

    /**
     * Clar per assignar la llista d'omissió de columnes
     *
     * @param skipColumns: Nova llista d'omissió de columnes
     *
     */
    public void setSkipColumns(List skipColumns) {
        this.skipColumns = skipColumns;
    }

    /**
     * Propietat d'obtenció de l'array de node de les columnes a ometre
     *
     * @return hiddenColumns
     *
     */
    public String[] getHiddenColumns() {
        return hiddenColumns;
    }

    /**
     * Clar per assignar l'array de node de les columnes a ometre
     *
     * @param hiddenColumns: Nou array de node de les columnes a ometre
     *
     */
    public void setHiddenColumns(String[] hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }
}
