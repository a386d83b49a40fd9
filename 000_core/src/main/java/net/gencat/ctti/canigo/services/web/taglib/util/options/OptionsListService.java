package net.gencat.ctti.canigo.services.web.taglib.util.options;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Named option lists for select controls.
 */
public interface OptionsListService {

  /**
   * The options of the named list for this request (Maps with keys "label" and "value"), or null
   * when no list has that name.
   */
  List getOptions(String listName, HttpServletRequest request);
}
