/*
 * Stores the Vector given to initialize by reference and returns it as the authorized application
 * roles.
 */
package com.fs.is.user;

import java.io.Serializable;
import java.util.Vector;

public class UserAppProfile extends UserProfile implements IUserAppProfile, Serializable {
	private Vector vAuthorizedAppRoles;
	
	public void initialize(Object o) {
	  vAuthorizedAppRoles = (Vector) o;
	}
	
	public Vector getAuthorizedAppRoles() {
	  return vAuthorizedAppRoles;
	}
	 
}
