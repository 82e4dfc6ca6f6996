package com.fs.is.user;

import java.util.Vector;

/**
 * Read side of a UserAppProfile. GuestUserProfile stores one in state under "AUTHORIZEDAPPROLES".
 */
public interface IUserAppProfile {
	
	/**
	 * This method returns the list of authorized application roles
	 * that were passed into the initialize method.
	 * 
	 * @returns Vector	Contains list of Authorized Application roles
	 */
	public Vector getAuthorizedAppRoles();
}
