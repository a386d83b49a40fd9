/*
 * Parses the services tag library descriptor from the classpath and checks it against the tag
 * classes it names. For each of the eight tags, the test loads the class, requires that it
 * implement the JSP Tag interface, and matches each declared attribute with a bean setter found by
 * introspection.
 */
package es.lannefen.canigo.services.web;

import static org.junit.Assert.*;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaglibDescriptorTest {

  /**
   * Returns the text of the first child element with that name; a missing child causes a
   * NullPointerException, which fails the test.
   */
  private static String text(Element element, String child) {
    return element.getElementsByTagName(child).item(0).getTextContent();
  }

  /** Every tag of the descriptor is a tag handler with a setter for each attribute a page may set. */
  @Test
  public void everyTagClassTakesItsAttributes() throws Exception {
    NodeList tags = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(getClass().getResourceAsStream("/META-INF/canigo-services.tld")).getElementsByTagName("tag");
    // The count is fixed, so adding a tag to the descriptor or removing one means changing this
    // number.
    assertEquals(8, tags.getLength());
    for (int i = 0; i < tags.getLength(); i++) {
      Element tag = (Element) tags.item(i);
      Class type = Class.forName(text(tag, "tag-class"));
      assertTrue(Tag.class.isAssignableFrom(type));
      Set setters = new HashSet();
      PropertyDescriptor[] properties = Introspector.getBeanInfo(type).getPropertyDescriptors();
      for (int j = 0; j < properties.length; j++) {
        if (properties[j].getWriteMethod() != null) {
          setters.add(properties[j].getName());
        }
      }
      NodeList attributes = tag.getElementsByTagName("attribute");
      for (int j = 0; j < attributes.getLength(); j++) {
        String name = text((Element) attributes.item(j), "name");
        assertTrue(type.getName() + "." + name, setters.contains(name));
        // Every attribute must also accept runtime expressions.
        assertEquals("true", text((Element) attributes.item(j), "rtexprvalue"));
      }
    }
  }
}
