package es.lannefen.canigo.services.web.spring.beans;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionReader;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
* 
* This bean allows to load environment beans depending on the host where this application is being deployed.
* This bean is a BeanFactoryPostProcessor.
* 
*/
public class HostBeanResourceConfigurer implements BeanFactoryPostProcessor {
    /**
     * Ordered String resource locations. Each one needs either a host-specific file or its default
     * file to exist.
     */
    private List beanSources;

    /**
     * {@inheritDoc}
     * 
     * @param beanFactory ConfigurableListableBeanFactory
     * @throws BeansException loadBeanDefinitions method may throw an exception.
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // A bean factory that is not a BeanDefinitionRegistry is left unchanged.
        if (beanFactory instanceof BeanDefinitionRegistry) {
            //	  Construct a new registry holding the host bean definitions.
            BeanDefinitionRegistry hostBeanDefinitionRegistry = new GenericApplicationContext();
            // Definitions are read into a separate registry first, so only the files' own
            // definitions are copied into the factory.
            loadBeanDefinitions(beanFactory, hostBeanDefinitionRegistry);

            //	Add all the definitions in the registry above into the given bean factory.
            BeanDefinitionRegistry currentBeanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;
            String[] beanDefinitionNames = hostBeanDefinitionRegistry.getBeanDefinitionNames();
            BeanDefinition beanDefinition;

            // Registering a name that the factory already holds replaces the existing definition
            // when the factory allows overriding; otherwise registration fails.
            for (int i = 0; i < beanDefinitionNames.length; i++) {
                beanDefinition = hostBeanDefinitionRegistry.getBeanDefinition(beanDefinitionNames[i]);
                currentBeanDefinitionRegistry.registerBeanDefinition(beanDefinitionNames[i], beanDefinition);
            }
        }
    }

    /**
     * Loads all the bean definitions contained in the resources specified in the bean sources list.
     * In order to find the host specific bean files, the bean source is inspected and a specific configuration file is looked for.
     * In case that a specific configuration file cannot be found, default values are loaded.
     * 
     * @param beanFactory ConfigurableBeanFactory too be configured by this BPP.
     * @param beanDefinitionRegistry BeanDefinitionRegistry the bean definitions are loaded into
     * @throws BeansException , loadBeanDefinitions method may throw an exception.
     */
    protected void loadBeanDefinitions(ConfigurableBeanFactory beanFactory, BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {
        BeanDefinitionReader beanDefinitionReader = new XmlBeanDefinitionReader(beanDefinitionRegistry);
        ResourcePatternResolver rpr = new PathMatchingResourcePatternResolver(beanFactory.getBeanClassLoader());
        Resource resource;
        // setBeanSources must have been called before the factory is post-processed.
        Iterator it = beanSources.iterator();
        String hostResourceLocation;

        // Sources load in list order into one registry, so a later file can redefine a bean from
        // an earlier one.
        while (it.hasNext()) {
            String resourceLocation = (String) it.next();
            hostResourceLocation = getHostResourceLocation(resourceLocation);

            //Check host specific file
            resource = rpr.getResource(hostResourceLocation);

            // The host-specific file takes precedence. The default is used only when it is
            // missing, and a missing default stops startup with an ApplicationContextException.
            if (resource.exists() == false) {
                //Then load default resource
                resource = rpr.getResource(resourceLocation);

                if (resource.exists() == false) {
                    throw new ApplicationContextException("Could not load resource: " + resourceLocation);
                }
            }

            beanDefinitionReader.loadBeanDefinitions(resource);
        }
    }

    /**
     * Builds a host dependent resource location.
     * In case the host name cannot be resolved, it will return the original resource.
     * 
     * @param resourceLocation String containing the original resource location.
     * @return A host dependent resource location based on the original one.
     */
    protected String getHostResourceLocation(String resourceLocation) {
        String hostResourceLocation = resourceLocation;

        // If the host name cannot be resolved, the location stays as given, so the host check and
        // the default check look up the same file.
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            // The host name is appended after the whole location, extension included. Example:
            // "classpath:beans.xml" on host "web01" gives "classpath:beans.xml.web01".
            hostResourceLocation = resourceLocation.concat(".").concat(hostName);
        } catch (UnknownHostException e) {
            //Do nothing
        }

        return hostResourceLocation;
    }

    /**
     * Setter for beanSources attribute.
     * @param list A list containing all the bean sources.
     */
    public void setBeanSources(List list) {
        beanSources = list;
    }
}
