package es.lannefen.canigo.services.web.utils;

import net.gencat.ctti.canigo.core.util.beanutils.BeanUtilsBean;
import net.gencat.ctti.canigo.core.util.beanutils.ConvertUtilsBean;
import net.gencat.ctti.canigo.core.util.beanutils.PropertyUtilsBean;

/**
 * BeanUtils that hands out a BeanUtilsBean built from new convert and property utilities.
 *
 */
public class BeanUtils extends net.gencat.ctti.canigo.core.util.beanutils.BeanUtils {

	/**
	 * Every call returns a new instance built from new convert and property utilities. Nothing is
	 * cached here.
	 */
	public static BeanUtilsBean getBeanUtilsBean() {
		return new BeanUtilsBean(new ConvertUtilsBean(), new PropertyUtilsBean());
	}

}
