/*
 * Checks that HostBeanResourceConfigurer builds the beans of host-context.xml from a default
 * resource file. When a file of the same name, suffixed with the local host name, sits beside the
 * default, it builds them from that host file instead, while beans declared in the context itself
 * keep their values. A listed source that does not exist aborts the bean factory's
 * post-processing.
 */
package es.lannefen.canigo.services.web.spring.beans;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.FileCopyUtils;

public class HostBeanResourceConfigurerTest {

  /**
   * Loads a fresh context on each call, so a host file added between calls is seen, and closes it
   * even when the lookup fails.
   */
  private static String bean(String name) {
    ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml", HostBeanResourceConfigurerTest.class);
    try {
      return context.getBean(name) + "," + context.getBean("mail");
    } finally {
      context.close();
    }
  }

  @Test
  public void hostFileReplacesDefaultFileAndContextBeans() throws Exception {
    assertEquals("default-db,default-mail", bean("url"));
    // the host file sits beside the default one, named after the local host
    File dir = new File(getClass().getResource("datasource.xml").toURI()).getParentFile();
    File hostFile = new File(dir, "datasource.xml." + InetAddress.getLocalHost().getHostName());
    FileCopyUtils.copy(new File(dir, "datasource-host.xml"), hostFile);
    try {
      assertEquals("host-db,default-mail", bean("url"));
    } finally {
      // Deleting the host file in finally keeps later tests on the default file.
      hostFile.delete();
    }
  }

  @Test(expected = ApplicationContextException.class)
  public void missingDefaultFileStopsStartup() {
    HostBeanResourceConfigurer configurer = new HostBeanResourceConfigurer();
    configurer.setBeanSources(Collections.singletonList("classpath:es/lannefen/canigo/services/web/spring/beans/none.xml"));
    configurer.postProcessBeanFactory(new DefaultListableBeanFactory());
  }
}
