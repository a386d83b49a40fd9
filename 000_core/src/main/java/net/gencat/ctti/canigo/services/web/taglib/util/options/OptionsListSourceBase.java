package net.gencat.ctti.canigo.services.web.taglib.util.options;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A source of options: a List of Maps with keys "label" and "value". Subclasses (re)load them
 * through setOptions in loadOptions, which runs before the options are handed out.
 */
public abstract class OptionsListSourceBase {

  private List options = new ArrayList();

  public OptionsListSourceBase() {
  }

  public List getOptions(HttpServletRequest request) {
    loadOptions(request);
    return options;
  }

  public List getOptions(Map parameters) {
    loadOptions(parameters);
    return options;
  }

  public void setOptions(List options) {
    this.options = options;
  }

  protected abstract void loadOptions(HttpServletRequest request);

  protected abstract void loadOptions(Map parameters);
}
