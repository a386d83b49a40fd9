package net.gencat.ctti.canigo.services.web.taglib.util.options;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Option lists held by name, each given by an {@link OptionsListSourceBase}.
 */
public class OptionsListServiceBase implements OptionsListService {

  private Map optionsListSources = new HashMap();

  public List getOptions(String listName, HttpServletRequest request) {
    OptionsListSourceBase source = (OptionsListSourceBase) optionsListSources.get(listName);
    return source != null ? source.getOptions(request) : null;
  }

  /**
   * The sources by list name; the map is live, so sources may be added at run time.
   */
  public Map getOptionsListSources() {
    return optionsListSources;
  }

  public void setOptionsListSources(Map optionsListSources) {
    this.optionsListSources = optionsListSources;
  }
}
