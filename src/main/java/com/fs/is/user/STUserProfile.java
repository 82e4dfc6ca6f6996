/*
 * Builds a user profile from a security token. initialize reads the ISecurity class name from the
 * config named by the request attribute "configfile", using infrastructure.xml when that attribute
 * is absent, and falls back to infrastructure.xml when the class attribute is empty. It creates
 * the class by reflection and copies the roles and user ID from the token it returns for the
 * request. getAuthorizedAppRoles then intersects those roles with an application's role values, so
 * initialize must run first; until then both fields are null and authorization throws
 * NotAuthorizedException. The remaining members do nothing or return null or 0.
 */
package com.fs.is.user;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;
import com.fs.is.security.AuthorizationException;
import com.fs.is.security.ISecurity;
import com.fs.is.security.NotAuthorizedException;
import com.fs.is.security.SecurityToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class STUserProfile extends UserProfile implements IUserProfile, Serializable {
	  private Vector vRoles;
	  private String sUserID;
	  
	  public void initialize(Object o) throws Exception {
	  	HttpServletRequest request = (HttpServletRequest) o;

		String sAppConfig = (String) request.getAttribute("configfile");
		if( sAppConfig == null ) {
		  sAppConfig = "infrastructure.xml";
		}
		IConfiguration appConfig = ConfigurationFactory.getConfiguration(sAppConfig);
		LOG.DEBUG("infrastructure.xml", "STUserProfile - Looking for Security class in " + sAppConfig);
		String sSecurityClass = appConfig.getAttribute("section/component","infrastructure/security","class");
        // An unset or empty class attribute in the application config sends the lookup to
        // infrastructure.xml; when the application config already is infrastructure.xml, the same
        // file is read again.
        if( sSecurityClass == null || sSecurityClass.equals("") ) {
		  LOG.DEBUG("infrastructure.xml", "STUserProfile - Looking for Security class in infrastructure.xml");
		  IConfiguration ifsConfig = ConfigurationFactory.getConfiguration("infrastructure.xml");
		  sSecurityClass = ifsConfig.getAttribute("section/component","infrastructure/security","class");
		  if( sSecurityClass == null || sSecurityClass.equals("")) {
		  	String sError = "STUserProfile:initialize Error - The infrastructure.xml needs a section/component and infrastructure/security xml section.  Could not find the web Security Class in the infrastructure.xml";
		  	LOG.ERROR("infrastructure.xml", sError);
		  	System.out.println(sError);
		  	throw new AuthorizationException(sError);
		  }
		}

		LOG.DEBUG("infrastructure.xml", "Creating Security Class " + sSecurityClass );
		// The configured class must be loadable, have an accessible no-argument constructor and
		// implement ISecurity; otherwise the reflection call or the cast throws out of initialize.
		Class cSecurityClass  = Class.forName(sSecurityClass);
		ISecurity security = (ISecurity) cSecurityClass.newInstance();

		SecurityToken secToken = security.getAttributes(request);
		// The token's role Vector is kept by reference, as getRoles returned it.
		vRoles = secToken.getRoles();
		sUserID = secToken.getUserId();
	}
	
    public String getUserID() {
	  return sUserID;
    }
	  
    public Vector getRoles() {
	  return vRoles;
    }
	  
    
	/**
	 * Only the values of the Properties are compared, not the keys, and each token role is added
	 * once per equal value, in token role order. Example: roles [A, B, C] against {x=A, y=B, z=B}
	 * give [A, B, B]; A matches x, B matches y and z, and C matches none.
	 */
	public Vector getAuthorizedAppRoles(Object oCompare) throws AuthorizationException, NotAuthorizedException {
	    String sRoleToTest = "";
		String sRole = "";
		Vector vAuthorizedAppRoles = new Vector();
		// roleProperties is map of app defined roles a app is created 
		// that will be compared to the roles in the security token.  We
		// don't care if user has extra roles from tokens.
		Properties roleProperties = (Properties) oCompare;
		// A missing or empty role list is a setup problem and raises AuthorizationException; a
		// user without matching roles raises NotAuthorizedException instead.
		if( roleProperties == null || roleProperties.size() == 0 ) {
		  	throw new AuthorizationException("STUserProfile:isRoleAuthorized: Properties roleProperties must be set with roles");
		}
		//See if user has any of the application defined roles
		if (vRoles==null || vRoles.size()==0) {
			throw new NotAuthorizedException("STUserProfile:isRoleAuthorized:  roles in securityToken not found.");
		}	
		Enumeration e = vRoles.elements();
		while(e.hasMoreElements()) {
			sRole = (String) e.nextElement();
			Enumeration rolesInConfig = roleProperties.elements();
			while(rolesInConfig.hasMoreElements()) {
			    sRoleToTest = (String) rolesInConfig.nextElement();
			    // The match is case-sensitive, so a token role "admin" does not match a value
			    // "Admin"; both sides must be Strings or the casts above fail.
			    if( sRole.equals(sRoleToTest)) {
					vAuthorizedAppRoles.addElement(sRoleToTest);
				}
			}
	    }
		if(vAuthorizedAppRoles == null || vAuthorizedAppRoles.size() == 0) {
	  		throw new NotAuthorizedException("STUserProfile:isRoleAuthorized:  Not .");
		}
		return vAuthorizedAppRoles;
	}
	
	
	// Methods not implemented for this implementation
	public void loadUserProfile(String sConfigFileName) throws Throwable {
	}

	public void loadUserFeatures(String sConfigFileName) throws Throwable {
	}

	public void getVettingKeys(String sConfigFileName) throws Throwable {
	}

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
