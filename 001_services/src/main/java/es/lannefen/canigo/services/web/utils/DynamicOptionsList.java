package es.lannefen.canigo.services.web.utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import net.gencat.ctti.canigo.services.i18n.I18nService;
import net.gencat.ctti.canigo.services.i18n.impl.SpringI18nServiceImpl;
import net.gencat.ctti.canigo.services.web.taglib.util.options.OptionsListService;
import net.gencat.ctti.canigo.services.web.taglib.util.options.OptionsListServiceBase;
import net.gencat.ctti.canigo.services.web.taglib.util.options.OptionsListSourceBase;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Sets dynamic optionsList. These optionsList are the optionsLists stored in a ResourceBundle properties,
 * and as is they can be multi-languages.
 */
public class DynamicOptionsList {
  /** I18n Service. */
  protected I18nService i18nService;

  /** List of OptionList service. */
  protected OptionsListService optionsListService;

  /** Order Option. */
  public static final int SORT_NONE = 0;

  /** Order Option. */
  public static final int SORT_LABEL = 1;

  /** Order Option. */
  public static final int SORT_VALUE = 2;

  /** Map with id of Dynamic OptionsList and name File. */
  private Map optionsListsMap;

  /** Sort Field. */
  private String sortField;

  /**
   * Inits the OptionList.
   */
  public void init() {
    if (optionsListsMap != null) {
      int sortOption = SORT_NONE;
      Set keys = optionsListsMap.keySet();
      Iterator keysIt = keys.iterator();
      // A null sort field is treated as NONE. Any unrecognised name also leaves SORT_NONE.
      if (sortField == null) {
        sortField = "NONE";
      }
      // In CUSTOM mode each map value is a List holding the bundle basename at index 0 and an
      // Integer sort option at index 1. In every other mode each value is the basename String
      // itself.
      if (sortField.equals("CUSTOM")) {
        while (keysIt.hasNext()) {
          String listName = (String) keysIt.next();
          String listFile = (String) ((List) optionsListsMap.get(listName)).get(0);
          int listSort = ((Integer) ((List) optionsListsMap.get(listName)).get(1)).intValue();
          // Returns early so the shared-sort loop below never casts these List values to String.
          carregaOptionLists(listName, listFile, listSort);
        }
        return;
      }
      if (sortField.equals("LABEL")) {
        sortOption = SORT_LABEL;
      } else if (sortField.equals("VALUE")) {
        sortOption = SORT_VALUE;
      }
      while (keysIt.hasNext()) {
        String listName = (String) keysIt.next();
        String listFile = (String) optionsListsMap.get(listName);
        carregaOptionLists(listName, listFile, sortOption);
      }
    }
  }

  /**
   *
   *
   * @param nomList String
   * @param nomFitxer String
   * @param sortField int
   */
  public void carregaOptionLists(String nomList, String nomFitxer, int sortField) {
    setDynamicOptionsListResourceBundle(nomList, nomFitxer, sortField);
  }

  /**
   *
   *
   * @param si18 SpringI18nServiceImpl
   * @return Locale[]
   */
  public Locale[] getLocalesAvailable(SpringI18nServiceImpl si18) {
    // Candidate locales in lookup order: current, null, Spanish (Spain), then default.
    Locale[] loc = new Locale[4];
    loc[0] = si18.getCurrentLocale();
    loc[1] = null;
    loc[2] = new Locale("es", "ES", "");
    loc[3] = si18.getDefaultLocale();
    return loc;
  }

  /**
   * Gets resourceBundle with Internationalization Service.
   *
   * @param basename String
   * @return ResourceBundle
   */
  public ResourceBundle getResourceBundleI18(String basename) {
    ResourceBundle rb = null;
    // Bundles can be enumerated only when the i18n service is Spring-based and its message source
    // is a ResourceBundleMessageSourceUtil. Otherwise null is returned and the list ends up empty.
    if (getI18nService() instanceof SpringI18nServiceImpl) {
      SpringI18nServiceImpl si18 = (SpringI18nServiceImpl) getI18nService();
      if (si18.getMessageSource() instanceof ResourceBundleMessageSource) {
        ResourceBundleMessageSource rbms = (ResourceBundleMessageSource) si18.getMessageSource();
        if (rbms instanceof ResourceBundleMessageSourceUtil) {
          ResourceBundleMessageSourceUtil rbmsu = (ResourceBundleMessageSourceUtil) rbms;
          //obtengo los posibles locales para generar el OptionList y busco
          //uno con properties para generarlo
          Locale[] loc = getLocalesAvailable(si18);
          Enumeration en = null;
          int i = 0;
          // Stops at the first locale whose bundle has at least one key. If none has keys, the
          // last bundle tried is returned.
          while (((en == null) || (!en.hasMoreElements())) && (i < loc.length)) {
            rb = rbmsu.getResourceBundle(basename, loc[i]);
            en = rb.getKeys();
            i++;
          }
          return rb;
        }
      }
    }
    return rb;
  }

  /**
   *
   *
   * @param listname String
   * @param basename String
   */
  public void setDynamicOptionsListResourceBundle(String listname, String basename) {
    setDynamicOptionsListResourceBundle(listname, basename, SORT_NONE);
  }

  /**
   *
   *
   * @param listname String
   * @param basename String
   * @param sortfield int
   */
  public void setDynamicOptionsListResourceBundle(String listname, String basename, int sortfield) {
    ResourceBundle rb = getResourceBundleI18(basename);
    Enumeration en = null;
    if (rb != null) {
      en = rb.getKeys();
    }
    // Labels are the bundle messages and values are their keys, kept at matching indexes. Their
    // order follows the bundle enumeration.
    Vector vlabels = new Vector();
    Vector vvalues = new Vector();
    if (en != null) {
      while (en.hasMoreElements()) {
        String vkey = (String) en.nextElement();
        String vvalue = rb.getString(vkey);
        vlabels.add(vvalue);
        vvalues.add(vkey);
      }
    }
    // Sorting runs only for SORT_LABEL or SORT_VALUE and only with at least two entries.
    if (((sortfield == SORT_LABEL) || (sortfield == SORT_VALUE))
        && (vlabels != null) && (vvalues != null)
        && (vlabels.size() > 1) && (vvalues.size() > 1)) {
      boolean ordered = false;
      // Bubble sort over both vectors together. Passes repeat until one makes no swap. For
      // example, by label [c, a, b] becomes [a, b, c] in one pass with swaps, then a second pass
      // makes no swaps and ends the loop.
      while (!ordered) {
        ordered = true;
        String vlprior = (String) vlabels.elementAt(0);
        String vvprior = (String) vvalues.elementAt(0);
        for (int i = 1; i < vlabels.size(); i++) {
          //Recorremos el vector buscando el menor
          String vlact = (String) vlabels.elementAt(i);
          String vvact = (String) vvalues.elementAt(i);
          // After a swap the prior pair is kept, because the larger element now sits at i and must
          // be compared with the next one.
          if (compareTo(vlprior, vvprior, vlact, vvact, sortfield) > 0) {
            //si encontramos, debemos posicionar el menor en su correspondiente posicion (i)
            vlabels.setElementAt(vlprior, i);
            vvalues.setElementAt(vvprior, i);
            vlabels.setElementAt(vlact, i - 1);
            vvalues.setElementAt(vvact, i - 1);
            ordered = false;
          } else {
            vlprior = vlact;
            vvprior = vvact;
          }
        }
      }
    }
    // The list is registered even when it is empty.
    setDynamicOptionsList(listname, vlabels, vvalues);
  }

  /**
   *
   *
   * @param listname String
   * @param labels Object
   * @param values Object
   */
  public void setDynamicOptionsList(String listname,
                                    Object labels,
                                    Object values) {
    // Lists are registered only when the service is an OptionsListServiceBase; otherwise the call
    // does nothing. A source with the same name is replaced.
    if (this.optionsListService instanceof OptionsListServiceBase) {
      OptionsListServiceBase optionsListService = (OptionsListServiceBase) this.getOptionsListService();
      Map map = optionsListService.getOptionsListSources();
      DynamicOptions myList = new DynamicOptions(labels, values);
      map.put(listname, myList);
    }
  }

  /**
   * Implementation of a bean dynamic; necessary to pass dynamically options of a
   * list.
   */
  private class DynamicOptions
      extends OptionsListSourceBase {

    /**
     * Constructor.
     *
     * @param labels Object
     * @param values Object
     */
    public DynamicOptions(Object labels, Object values) {
      super();
      // Labels and values must share the same type. Only String arrays and Vectors are handled;
      // for anything else no options are set here.
      if (labels instanceof String[]) {
        setOptions((String[]) labels, (String[]) values);
      } else if (labels instanceof Vector) {
        setOptions((Vector) labels, (Vector) values);
      }
    }

    /**
     * The options are fixed in the constructor, so there is nothing to load per request or from a
     * map.
     */
    protected void loadOptions(HttpServletRequest request) {
    }

    protected void loadOptions(Map map) {
    }

    /**
     * Sets options.
     *
     * @param labels String[]
     * @param values String[]
     */
    public void setOptions(String[] labels, String[] values) {
      List list = new ArrayList();
      // Stops at the shorter array, dropping unmatched trailing entries. A null array gives an
      // empty list.
      for (int i = 0; ((labels != null) && (i < labels.length)) &&
           ((values != null) && (i < values.length)); i++) {
        Map map = new Hashtable();
        map.put("label", labels[i]);
        map.put("value", values[i]);
        list.add(map);
      }
      setOptions(list);
    }

    /**
     * Sets options.
     *
     * @param labels Vector
     * @param values Vector
     */
    public void setOptions(Vector labels, Vector values) {
      List list = new ArrayList();
      for (int i = 0; ((labels != null) && (i < labels.size())) &&
           ((values != null) && (i < values.size())); i++) {
        Map map = new Hashtable();
        // Appending "" turns each element into a String, and null into "null".
        map.put("label", labels.elementAt(i) + "");
        map.put("value", values.elementAt(i) + "");
        list.add(map);
      }
      setOptions(list);
    }
  }

  /**
   *
   *
   * @param vlprior String
   * @param vvprior String
   * @param vlact String
   * @param vvact String
   * @param sortfield int
   * @return int
   */
  public int compareTo(String vlprior, String vvprior, String vlact, String vvact, int sortfield) {
    // A null prior yields 0, so it is never swapped. Sort options other than label or value always
    // return 0.
    if (sortfield == SORT_LABEL) {
      if (vlprior != null)
        return vlprior.compareTo(vlact);
      else {
        return 0;
      }
    } else if (sortfield == SORT_VALUE) {
      if (vvprior != null)
        return vvprior.compareTo(vvact);
      else {
        return 0;
      }
    } else {
      return 0;
    }
  }
  /**
   * @return the i18nService
   */
  public I18nService getI18nService() {
    return i18nService;
  }

  /**
   * @param service the i18nService to set
   */
  public void setI18nService(I18nService service) {
    i18nService = service;
  }

  /**
   * @return the optionsListService
   */
  public OptionsListService getOptionsListService() {
    return optionsListService;
  }

  /**
   * @param optionsListService the optionsListService to set
   */
  public void setOptionsListService(OptionsListService optionsListService) {
    this.optionsListService = optionsListService;
  }
public Map getOptionsListsMap() {
	return optionsListsMap;
}
public void setOptionsListsMap(Map optionsListsMap) {
	this.optionsListsMap = optionsListsMap;
}
public String getSortField() {
	return sortField;
}
public void setSortField(String sortField) {
	this.sortField = sortField;
}
}
