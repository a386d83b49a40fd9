package es.lannefen.canigo.services.web.taglib.config;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.util.StringUtils;

/**
 * Class that represents the "target" of a target
 * item. It basically holds the final functionality
 * that is associated with the item. The target can
 * be extracted as a URL or a JS invocation.
 *
 * The target can hold a list of Argument, being
 * those arguments dinamic values which are extracted
 * from an object.
 * 
 * The output can be an URL:
 * 
 * /page.do?argument1=....&...
 * 
 * or a function call:
 * javascript:function('argument1','argument2');
 * 
 *
 */
public class Target implements Serializable {

	/**
	 * Serial version. 
	 */
	private static final long serialVersionUID = 1L;
	
	private String url;	
	
	private String function;	
	
	private List arguments = new ArrayList();
	
	/**
	 * Dynamically returns the target for the populated 
	 * value given as a parameter.
	 * 
	 * @param populatedValue
	 * @return URL or function expression
	 */
	public String getTarget(Object populatedValue, HttpServletRequest req, HttpServletResponse res) {

		// A non-blank url wins; the function is used only when url is null or blank.
		return StringUtils.hasText(this.url) ? this.getTargetUrl(populatedValue, req, res)  :
			this.getTargetFunction(populatedValue);
	}
	
    public void addArgument(Argument arg) {
    	this.arguments.add(arg);
    }
	
    /**
     * 
     * @param populatedValue
     * @return A javascript invocation including the arguments
     */
	private String getTargetFunction(Object populatedValue) {

		StringBuffer sb = new StringBuffer();
		
		// For function "show" and argument values 1 and x this builds javascript:show('1', 'x');
		// with no arguments it gives javascript:show();. Each value is escaped for a javascript
		// string, so O'Neil is written as O\'Neil.
		sb.append("javascript:").append(this.function).append("(");
		
		if (!this.arguments.isEmpty()) {

			Iterator it = this.arguments.iterator();
			
			while (it.hasNext()) {
				
				Argument arg = (Argument)it.next();
				
				sb.append("'");
				
				sb.append(StringEscapeUtils.escapeJavaScript(String.valueOf(arg.getArgumentValue(populatedValue))));
				
				sb.append("'");
				
				if (it.hasNext()) 
					sb.append(", ");
				
			}
			
		}	
		
		sb.append(");");
		
		return sb.toString();
		
	}

	/**
	 * Returns the URL extracted from the populated object 
	 * @param populatedValue
	 * @return URL + arguments extracted from the object
	 */
	private String getTargetUrl(Object populatedValue, HttpServletRequest req, HttpServletResponse res) {
		
		StringBuffer sb = new StringBuffer();
		
		
		// Only paths starting with "/" get the context path and URL encoding; other URLs are
		// returned as written.
		if (url.startsWith("/")) {
			sb.append(req.getContextPath());
		}
		
		sb.append(this.url);
		
		// Every argument is followed by "&", and its value is URL-encoded in UTF-8. With context
		// /app, url /page.do and argument id=5 the result is /app/page.do?id=5&.
		if (!this.arguments.isEmpty()) {

			sb.append("?");
			
			Iterator it = this.arguments.iterator();
			
			while (it.hasNext()) {
				
				Argument arg = (Argument)it.next();
				
				sb.append(arg.getName()).append("=");
				
				try {
					sb.append(URLEncoder.encode(String.valueOf(arg.getArgumentValue(populatedValue)), "UTF-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException("UTF-8 is not supported: " + e.getMessage());
				}
				
			}
			
		}
		
		// encodeURL may add the session id when cookies are not in use.
		return url.startsWith("/") ? res.encodeURL(sb.toString()) : sb.toString();
		
	}
	
	
	public Target() {};
	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getFunction() {	
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public List getArguments() {
		return arguments;
	}

	public void setArguments(List arguments) {
		this.arguments = arguments;
	}

	

}
