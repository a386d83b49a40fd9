package net.gencat.ctti.canigo.core.util.beanutils;

/**
 * commons-beanutils' PropertyUtilsBean, for the application to extend.
 */
public class PropertyUtilsBean extends org.apache.commons.beanutils.PropertyUtilsBean {
}
