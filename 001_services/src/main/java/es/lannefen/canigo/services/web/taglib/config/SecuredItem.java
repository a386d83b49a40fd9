package es.lannefen.canigo.services.web.taglib.config;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.gencat.ctti.canigo.services.security.SecurityService;

import org.springframework.util.StringUtils;

/**
 * An item authorized by a list of roles.
 *
 */
public class SecuredItem extends Item implements Serializable {

	/**
	 * Serial Version 
	 */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * Separator of the roles in the coma separated list
	 */
	public static final String ROLE_SEPARATOR = ",";
							
	protected String roles;

	protected List roleList;
	

	/**
	 * Checks if the item is allowed or not, checking if
	 * the user is in at least one role associated with 
	 * the item
	 * 
	 * @param securityService SecurityService implemenation
	 * @return true if there are no roles associated with the item
	 * or at least one of them is in the roles of the actual user
	 */
	public boolean isAllowed(SecurityService securityService) {
		
		// A null or empty role list means no restriction, so every user is allowed.
		if (!(this.roleList == null || this.roleList.isEmpty())) {
		
			Iterator it = this.roleList.iterator();
			
			while (it.hasNext()) {
				
				String anItem = (String)it.next();
				
				if (securityService.isUserInRole(anItem)) {
					return true;
				}
				
			}
		
			return false;
		}
		else {
			return true;
		}
		
	}
	
	/**
	 * Sets the coma separated list of roles which represents all
	 * the roles that can "see" the item.
	 * 
	 * @param allowedRoles
	 */
	public void setRoles(String allowedRoles) {
		this.roles = allowedRoles;
		if (StringUtils.hasText(allowedRoles)) {
			// Parts are trimmed, so "admin, user" yields "admin" and "user". A blank or null
			// argument leaves the earlier role list in place. The list from Arrays.asList is
			// fixed-size.
			this.roleList = Arrays.asList(StringUtils.tokenizeToStringArray(allowedRoles, ROLE_SEPARATOR, true, false));
		}
	}

	public List getRoleList() {
		return roleList;
	}

	public void setRoleList(List roleList) {
		this.roleList = roleList;
	}


	public String getRoles() {
		return this.roles;
	}
	


	
}
