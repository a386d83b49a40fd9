package net.gencat.ctti.canigo.core.util.beanutils;

/**
 * commons-beanutils' ConvertUtilsBean, for the application to extend.
 */
public class ConvertUtilsBean extends org.apache.commons.beanutils.ConvertUtilsBean {
}
