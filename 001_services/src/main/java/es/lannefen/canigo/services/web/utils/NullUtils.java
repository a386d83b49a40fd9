/*
 * Returns a value unless it is null, then a fallback; the one-argument Double, BigDecimal and
 * Integer forms fall back to zero of that type, and every typed form casts the result of the
 * Object form.
 */
package es.lannefen.canigo.services.web.utils;

import java.math.BigDecimal;

public class NullUtils {
	
	public static Double nvl(Double val) {
		return nvl(val, new Double(0));
	}
	
	public static Double nvl(Double val, Double alt) {
		return (Double) nvl((Object) val, (Object) alt);
	}
	
	public static BigDecimal nvl(BigDecimal val) {
		return nvl(val, new BigDecimal(0));
	}
	
	public static BigDecimal nvl(BigDecimal val, BigDecimal alt) {
		return (BigDecimal) nvl((Object) val, (Object) alt);
	}
	

	public static Integer nvl(Integer val) {
		return nvl(val, new Integer(0));
	}
	
	public static Integer nvl(Integer val, Integer alt) {
		return (Integer) nvl((Object) val, (Object) alt);
	}
	
	public static Object nvl(Object val, Object alt) {
		return val == null ? alt : val;
	}
}
