package net.gencat.ctti.canigo.services.configuration;

import java.util.Properties;

/**
 * Application settings read from a set of properties.
 */
public class ConfigurationService {

  private Properties properties = new Properties();

  /**
   * The value of the key, or null when it is not set.
   */
  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }
}
