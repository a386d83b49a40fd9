package net.gencat.ctti.canigo.core.util.beanutils;

/**
 * commons-beanutils' BeanUtils, for the application to extend.
 */
public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {
}
