/*
 * Extends commons-beanutils' BeanUtilsBean, passing the conversion and property-access helpers it
 * should use straight to the superclass.
 */
package net.gencat.ctti.canigo.core.util.beanutils;

/**
 * commons-beanutils' BeanUtilsBean, for the application to extend.
 */
public class BeanUtilsBean extends org.apache.commons.beanutils.BeanUtilsBean {

  public BeanUtilsBean(org.apache.commons.beanutils.ConvertUtilsBean convertUtilsBean,
      org.apache.commons.beanutils.PropertyUtilsBean propertyUtilsBean) {
    super(convertUtilsBean, propertyUtilsBean);
  }
}
