package es.lannefen.canigo.services.web.struts.taglib;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.gencat.ctti.canigo.services.configuration.ConfigurationService;
import net.gencat.ctti.canigo.services.web.spring.util.WebApplicationContextUtils;

import org.springframework.web.context.WebApplicationContext;

/**
 * Tag que permite obtener una propiedad almacenada en el ConfigurationService.
 * La propiedad se escribirá en jsp.
 *
 */
public class ContextVariablesTag extends TagSupport{
	
	private static final long serialVersionUID = 1L;
	private String key;	
		
	/**
	 * Método que es llamado cuando el container de JSP
	 * encuentra el inicio del tag.
	 */
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// getSession() creates a session when the request has none, so rendering this tag always
		// leaves a session in place.
		ServletContext context = request.getSession().getServletContext();
        WebApplicationContext webAppContext = WebApplicationContextUtils.getWebApplicationContext(context);
        // The bean is looked up by this fixed name on every use of the tag; nothing is kept
        // between requests.
        ConfigurationService configurationService = (ConfigurationService)webAppContext.getBean("configurationService");         
        
		String text = configurationService.getProperty(getKey());
        try {
        	JspWriter out = pageContext.getOut();
            // A key with no property prints the text "null", as JspWriter does for a null string.
            out.print(text);
        } catch(IOException ioe) {
            throw new JspException("Error in ContextVariablesTag: " + ioe, ioe);
        }
        // Any body between the tags is ignored.
        return SKIP_BODY;
    }
	
	
	
	/**
	 * @return Key con la que se accede al mensaje
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key Key con la que se accede al mensaje
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
