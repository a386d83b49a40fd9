package es.lannefen.canigo.services.web.utils;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.util.ModuleUtils;
import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.struts.ContextLoaderPlugIn;

/**
 * Class of Struts Utilities.
 */
public class StrutsUtils {

	private static Logger log = Logger.getLogger(StrutsUtils.class);
	
	/** Error Key name */
	public final static String STRUTS_ERROR_CODE = "org.apache.struts.action.ERROR";

	/**
	 * Redirect to a resource, relative to the context root.
	 *
	 * @param response Servlet response
	 * @param url URL (relative to the servlet context)
	 * @return ActionForward The redirected token
	 */
	public static ActionForward redirect(HttpServletResponse response, String url) {
		return redirect(response, url, true);
	}

	/**
	 * Redirect to a resource, relative to the context root.
	 *
	 * @param response Servlet response
	 * @param url URL (relative to the servlet context)
	 * @param redirect Boolean with the action access mode
	 * @return ActionForward The redirected token
	 */
	public static ActionForward redirect(HttpServletResponse response, String url,
			boolean redirect) {
		ActionForward actionForward = new ActionForward();
		actionForward.setRedirect(redirect);
		// encodeURL may add the session id to the URL when the client does not use cookies.
		actionForward.setPath(response.encodeURL(url));
		return actionForward;
	}

	/**
	 * Redirect to a resource, with the optional parameter "atributes", relative to the context root.
	 *
	 * @param mapping Mapping
	 * @param forward forward
	 * @param param String with the name of the parameter
	 * @param value String with the parameter value
	 * @return ActionForward The redirected token
	 * @throws Exception if Error
	 */
	public static ActionForward redirect(ActionMapping mapping, String forward, String param,
			String value) throws Exception {
		// Unlike redirect(response, url), this overload forwards rather than redirects.
		return redirect(mapping, forward, false, param, value);
	}

	/**
	 * Redirect to a resource, with the optional parameter "atributes", relative to the context root.
	 *
	 * @param mapping Mapping
	 * @param forward forward
	 * @param redirect Boolean with the action access mode
	 * @param param String with the name of the parameter
	 * @param value String with the parameter value
	 * @return ActionForward The redirected token
	 * @throws Exception if Error
	 */
	public static ActionForward redirect(ActionMapping mapping, String forward, boolean redirect,
			String param, String value) throws Exception {

		// The forward name must be defined for this mapping, because findForward returns null for
		// an unknown name.
		ActionRedirect redireccio = new ActionRedirect(mapping.findForward(forward));
		redireccio.setRedirect(redirect);

		// The parameter is added only when both name and value are non-null. Otherwise the forward
		// is used as is.
		if (param != null && value != null) {
			redireccio.addParameter(param, value);
		}
		return redireccio;
	}

	/**
	 * Redirect to a resource, with the optional parameter "atributes", relative to the context root.
	 *
	 * @param mapping Mapping
	 * @param forward forward
	 * @param redirect Boolean with the action access mode
	 * @param param String with the name of the parameter
	 * @param value String with the parameter value
	 * @return ActionForward The redirected token
	 * @throws Exception if Error
	 */
	public static ActionForward redirect(ActionMapping mapping, String forward, boolean redirect,
			String[] param, String[] value) throws Exception {

		ActionRedirect redireccio = new ActionRedirect(mapping.findForward(forward));
		redireccio.setRedirect(redirect);

		if (param != null && value != null) {
			// Names and values pair up by index. A length mismatch throws before any parameter is
			// added, and a null array on either side adds none.
			if (param.length != value.length) {
				throw new Exception("El n\u00ba de par\u00e0metres i de valors no coincideixen");
			}
			for (int i = 0; i < value.length; i++) {
				redireccio.addParameter(param[i], value[i]);
			}
		}
		return redireccio;
	}

	/**
	 * Resets the pagingPage value of a TableTag to 1 when the request does not ask for a page.
	 *
	 * @param request HttpServletRequest
	 * @param tableKey for getting the attributes of the table in the session.
	 */
	public static void resetPagingPage(HttpServletRequest request, String tableKey) {

		String paging = "pagingPage";
		// The stored page is reset to "1" only when the request carries no pagingPage parameter,
		// so explicit page navigation keeps its page.
		if (request.getParameter(paging) == null) {
			Map m = (Map) request.getSession().getAttribute(tableKey);
			if (m != null) {
				m.put(paging, "1");
				// Setting the attribute again marks it as changed for the session, even though the
				// map was modified in place.
				request.getSession().setAttribute(tableKey, m);
			}
		}
	}

	/**
	 * Build one information message.
	 * @param key The key has to be declared in Resources properties
	 * @param arguments Arguments of message if necessary
	 * @param request HttpServletRequest
	 */
	public static void buildMessage(String key, Object[] arguments,
            HttpServletRequest request){
        ActionMessages messages = new ActionMessages();
        ActionMessage message = new ActionMessage(key, arguments);

        // The message goes under the INFO property but is stored under the ERROR request key. It
        // replaces any messages already stored under that key.
        messages.add("org.apache.struts.action.INFO", message);
        request.setAttribute(STRUTS_ERROR_CODE, messages);
    }
	
	/**
	 * Obtains a bean from the Struts module context given its name.
	 *
	 * @param request HttpServletRequest
	 * @param beanName Bean name to find.
	 * @return Object The Object.
	 */
	public static Object getBeanFromModule(HttpServletRequest request, String beanName) {
		try {
			// The Spring context is looked up under the prefix of the current Struts module, so
			// only that module's beans are searched.
			String modulePrefix = ModuleUtils.getInstance().getModuleConfig(request).getPrefix();
			ServletContext servletContext = request.getSession().getServletContext();
			WebApplicationContext webApplicationContext =
				(WebApplicationContext) servletContext.getAttribute(
						ContextLoaderPlugIn.SERVLET_CONTEXT_PREFIX + modulePrefix);
			return webApplicationContext.getBean(beanName);
		} catch (BeansException ex) {
			log.info("Could not find bean " + beanName + " in Struts module context.");
			return null;
		}
	}

	/**
	 * Obtains a bean from the Struts module context given its type.
	 *
	 * @param request HttpServletRequest
	 * @param beanClass a class.
	 * @return Object The Object.
	 */
	public static Object getBeanFromModule(HttpServletRequest request, Class beanClass) {
		try {
			String modulePrefix = ModuleUtils.getInstance().getModuleConfig(request).getPrefix();
			ServletContext servletContext = request.getSession().getServletContext();
			WebApplicationContext webApplicationContext =
				(WebApplicationContext) servletContext.getAttribute(
						ContextLoaderPlugIn.SERVLET_CONTEXT_PREFIX + modulePrefix);
			Map beans = webApplicationContext.getBeansOfType(beanClass);
			if (beans == null || beans.isEmpty()) {
				return null;
			}
			// When several beans match the type, the first in the map's iteration order is
			// returned.
			return beans.get(beans.keySet().iterator().next());
		} catch (BeansException ex) {
			log.info("Could not find bean of class " + beanClass + " in Struts module context.");
			return null;
		}
	}
}
