/*
 * Stand-in for struts-layout, which no registry serves; a real deployment uses the real jar.
 */
package fr.improve.struts.taglib.layout.el;

import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Evaluates tag attribute values holding <code>${name}</code> or <code>${name.prop.prop}</code>
 * expressions: name is looked up with pageContext.findAttribute (page, request, session, application
 * scope), then each property is read as a bean property (or map key). A null result gives an empty
 * string. Text outside the expressions, and an unclosed <code>${</code>, is kept as is.
 */
public class Expression {

	public static String evaluate(String text, PageContext pageContext) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		int from = 0;
		int start;
		while ((start = text.indexOf("${", from)) >= 0) {
			int end = text.indexOf('}', start + 2);
			if (end < 0) {
				break;
			}
			result.append(text.substring(from, start));
			Object value = resolve(text.substring(start + 2, end).trim(), pageContext);
			if (value != null) {
				result.append(value);
			}
			from = end + 1;
		}
		result.append(text.substring(from));
		return result.toString();
	}

	private static Object resolve(String expression, PageContext pageContext) {
		int dot = expression.indexOf('.');
		String name = dot < 0 ? expression : expression.substring(0, dot);
		Object bean = pageContext.findAttribute(name);
		if (bean == null || dot < 0) {
			return bean;
		}
		try {
			return PropertyUtils.getProperty(bean, expression.substring(dot + 1));
		} catch (NestedNullException e) {
			return null;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot evaluate ${" + expression + "}: " + e, e);
		}
	}
}
