/*
 * Profile for a visitor without a security token: the user ID is fixed at "Guest", and the role
 * list starts empty, with each initialize call appending "Guest". initialize needs an
 * HttpServletRequest whose session already exists and holds an IState under "STATE". It adds the
 * role, wraps the role list in a UserAppProfile and stores that in the state as
 * "AUTHORIZEDAPPROLES". getAuthorizedAppRoles checks the guest role against the application's
 * roles, and the remaining profile members do nothing or return null or 0.
 */
package com.fs.is.user;

import com.fs.is.log.LOG;
import com.fs.is.security.AuthorizationException;
import com.fs.is.security.NotAuthorizedException;
import com.fs.is.state.IState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GuestUserProfile extends UserProfile implements IUserProfile, Serializable {
	  private Vector vRoles;
	  private String sUserID;
	
	public GuestUserProfile() {
	  	vRoles = new Vector();
	  	sUserID = "Guest";
	}
	
	public void initialize(Object o) throws Exception {
	  	HttpServletRequest request = (HttpServletRequest) o;
	  	// getSession(false) does not create a session, so one must exist before this profile is
	  	// initialized.
	  	HttpSession session = request.getSession(false);
	 	IState state = (IState) session.getAttribute("STATE");
		vRoles.add("Guest");
		UserAppProfile userAppProfile = new UserAppProfile();
		// UserAppProfile keeps this same Vector rather than a copy, so the state attribute and
		// getRoles share one list.
		userAppProfile.initialize(vRoles);
		LOG.DEBUG("infrastructure.xml", "Guest Profile - AUTHORIZEDAPPROLES in State");
		state.setAttribute( "AUTHORIZEDAPPROLES", userAppProfile );
	}
	
    public String getUserID() {
	  return sUserID;
    }
	  
    public Vector getRoles() {
	  return vRoles;
    }
	  
	public void loadUserProfile(String sConfigFileName) throws Throwable {
	}

	public void loadUserFeatures(String sConfigFileName) throws Throwable {
	}

	public void getVettingKeys(String sConfigFileName) throws Throwable {
	}


	/**
	 * Returns the guest roles that are values of the Properties oCompare, as STUserProfile
	 * matches token roles; throws NotAuthorizedException when none is.
	 */
	public Vector getAuthorizedAppRoles(Object oCompare) throws AuthorizationException, NotAuthorizedException {
		// Copy first so retainAll leaves vRoles intact. Example: roles [Guest] against values
		// {a=Admin, b=Guest} give [Guest]; against {a=Admin} the copy empties and the exception
		// below is thrown.
		Vector vAuthorizedAppRoles = new Vector(vRoles);
		vAuthorizedAppRoles.retainAll(((Properties) oCompare).values());
		if (vAuthorizedAppRoles.size() == 0) {
			throw new NotAuthorizedException("GuestUserProfile:getAuthorizedAppRoles: guest role not among the application roles.");
		}
		return vAuthorizedAppRoles;
	}

	// Methods not implemented for this implementation
	public ArrayList getFeatureList() {
	  return null;
	}

	public void addFeature(String sFeature) {
	}
    
	public void removeFeature(String sFeature) {
	}

	public String getFirstName() {
	  return null;
	}

	public void setFirstName(String sFirstName) {
	}

	public String getLastName() {
	  return null;
	}

	public void setLastName(String sLastName) {
	}
    
	public String getMiddleInitial() {
	  return null;
	}

	public void setMiddleInitial(String sMiddleInitial) {
	}
    
	public String getEmailAddress() {
	  return null;
	}

	public void setEmailAddress(String sEmailAddress) {
	}

	public String getSecurityPhrase() {
	  return null;
	}

	public void setSecurityPhrase(String sSecurityPhrase) {
	}

	public String getSecurityPhraseAnswer() {
	  return null;
	}

	public void setSecurityPhraseAnswer(String sSecurityPhraseAnswer) {
	}

	public void setProperty(Object key, Object value) {
	}

	public Object getProperty(Object sIn) {
	   return null;
	}
	  
	public int getPropertySize() {
		return 0;
	}
	 
}
