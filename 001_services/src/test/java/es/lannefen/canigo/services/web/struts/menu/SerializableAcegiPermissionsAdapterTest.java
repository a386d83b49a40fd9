/*
 * Checks SerializableAcegiPermissionsAdapter, which decides from the Acegi security context
 * whether a menu item's comma-separated roles let the current user see it. A struts-menu displayer
 * using the adapter renders a small menu for a user holding ROLE_USER. The rule test feeds items
 * with varied role strings to a copy of the adapter made by serialization. Each test logs the user
 * in first and clears the security context afterwards.
 */
package es.lannefen.canigo.services.web.struts.menu;

import static org.junit.Assert.*;

import net.sf.navigator.displayer.MenuDisplayerMapping;
import net.sf.navigator.displayer.SimpleMenuDisplayer;
import net.sf.navigator.menu.MenuComponent;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.apache.commons.lang.SerializationUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.MockHttpServletRequest;

public class SerializableAcegiPermissionsAdapterTest {

  @Before
  public void logIn() {
    SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("anna", "secret",
        new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_USER") }));
  }

  @After
  public void logOut() {
    SecurityContextHolder.clearContext();
  }

  /**
   * Name and title are the same, so the rendered HTML can be searched for the title.
   */
  private static MenuComponent item(String title, String roles) {
    MenuComponent item = new MenuComponent();
    item.setName(title);
    item.setTitle(title);
    item.setRoles(roles);
    return item;
  }

  @Test
  public void menuShowsOnlyItemsOfTheUsersRoles() throws Exception {
    // An item with no roles is shown to everyone. Each child is checked on its own, so only the
    // admin-only child is dropped.
    MenuComponent menu = item("Inici", null);
    menu.addMenuComponent(item("Comandes", "ROLE_ADMIN,ROLE_USER"));
    menu.addMenuComponent(item("Administracio", "ROLE_ADMIN"));
    MockHttpServletResponse response = new MockHttpServletResponse();
    MockPageContext page = new MockPageContext(new MockServletContext(), new MockHttpServletRequest(), response);
    SimpleMenuDisplayer displayer = new SimpleMenuDisplayer();
    displayer.setConfig("net.sf.navigator.displayer.DisplayerStrings");
    displayer.setPermissionsAdapter(new SerializableAcegiPermissionsAdapter());
    displayer.init(page, new MenuDisplayerMapping());
    displayer.display(menu);
    // The displayer writes through the page's JspWriter, which must be flushed before the response
    // holds the HTML.
    page.getOut().flush();
    String html = response.getContentAsString();
    assertTrue(html, html.contains("Inici"));
    assertTrue(html, html.contains("Comandes"));
    assertFalse(html, html.contains("Administracio"));
  }

  @Test
  public void roleListRules() {
    // Cloning through serialization shows the adapter survives a round trip and still works.
    SerializableAcegiPermissionsAdapter adapter = (SerializableAcegiPermissionsAdapter) SerializationUtils.clone(
        new SerializableAcegiPermissionsAdapter());
    // An empty entry between commas does no harm, and a match on any listed role is enough.
    assertTrue(adapter.isAllowed(item("a", "ROLE_ADMIN,,ROLE_USER")));
    assertFalse("exact match", adapter.isAllowed(item("b", "role_user")));
    assertTrue("spaces around a role are dropped", adapter.isAllowed(item("c", "ROLE_ADMIN, ROLE_USER")));
    assertFalse("no roles listed", adapter.isAllowed(item("d", "")));
    try {
      // A blank entry after the last comma is rejected with IllegalArgumentException rather than
      // ignored.
      adapter.isAllowed(item("e", "ROLE_ADMIN, "));
      fail("blank role");
    } catch (IllegalArgumentException expected) {
    }
    SecurityContextHolder.clearContext();
    // With the security context cleared, a null role list still allows the item, while an item
    // that lists a role is denied.
    assertTrue("no roles needed", adapter.isAllowed(item("f", null)));
    assertFalse("no user, no role", adapter.isAllowed(item("g", "ROLE_USER")));
  }
}
