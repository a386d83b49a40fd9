package es.lannefen.canigo.services.webflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.mlw.vlh.DefaultListBackedValueList;
import net.mlw.vlh.ValueList;
import net.mlw.vlh.ValueListAdapter;
import net.mlw.vlh.ValueListInfo;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.webflow.context.servlet.ServletExternalContext;
import org.springframework.webflow.executor.struts.StrutsExternalContext;
import org.springframework.webflow.test.MockRequestContext;

/** The form object, list adapter and requests shared by the flows-a tests (wired in flows-a/applicationContext.xml). */
public class FlowsAFixtures {

  /** Search form of the people flow, and the rows of its list. */
  public static class Person implements Serializable {
    private String name;
    private Integer age;
    private String nif;
    private Date born;

    public Person() { }
    public Person(String name) { this.name = name; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Integer getAge() { return age; }
    public void setAge(Integer age) { this.age = age; }
    public String getNif() { return nif; }
    public void setNif(String nif) { this.nif = nif; }
    public Date getBorn() { return born; }
    public void setBorn(Date born) { this.born = born; }
  }

  /** In-memory list "people": rows whose name starts with the "name" filter; the helper cuts the page. */
  public static class PeopleAdapter implements ValueListAdapter {
    private final List people = Arrays.asList(new Object[] { new Person("Ann"), new Person("Albert"), new Person("Bob") });

    public ValueList getValueList(String name, ValueListInfo info) {
      Object filter = info.getFilters().get("name");
      String prefix = filter instanceof String[] ? ((String[]) filter)[0] : (String) filter;
      List rows = new ArrayList();
      for (Iterator it = people.iterator(); it.hasNext();) {
        Person person = (Person) it.next();
        if (prefix == null || person.getName().startsWith(prefix)) {
          rows.add(person);
        }
      }
      info.setTotalNumberOfEntries(rows.size());
      return new DefaultListBackedValueList(rows, info);
    }

    public int getAdapterType() {
      return DO_PAGE;
    }
  }

  /** A request of a running flow carrying the given parameters (name, value, ...); a Struts one when form is given. */
  public static MockRequestContext request(ActionForm form, String... params) {
    MockRequestContext context = new MockRequestContext();
    nextRequest(context, form, params);
    return context;
  }

  /** The next request of the same flow execution: new parameters, empty request and flash scopes. */
  public static void nextRequest(MockRequestContext context, ActionForm form, String... params) {
    MockServletContext servletContext = new MockServletContext();
    MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
    for (int i = 0; i < params.length; i += 2) {
      request.addParameter(params[i], params[i + 1]);
    }
    context.setExternalContext(form == null ? new ServletExternalContext(servletContext, request, new MockHttpServletResponse())
        : new StrutsExternalContext(new ActionMapping(), form, servletContext, request, new MockHttpServletResponse()));
    context.getRequestScope().clear();
    context.getFlashScope().clear();
  }
}
