/*
 * Holds a user's roles, ID, personal details, feature names and free-form properties, filled from
 * a security token and, for users the token marks as not internal, from the IDS service.
 * initialize resolves and creates the ISecurity class from config as STUserProfile does and takes
 * roles and an upper-cased ID from the token. It then either calls loadUserProfile and
 * loadUserFeatures or copies name and email from the token. Both loads and getVettingKeys send a
 * Command through ServiceClient keyed on the user ID, so the ID must be set first, which
 * initialize does before calling them. Setters and the property map let callers change the profile
 * afterwards.
 */
package com.fs.is.user;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.DataAccessRequest;
import com.fs.is.ids.DataAccessResponse;
import com.fs.is.log.LOG;
import com.fs.is.security.AuthorizationException;
import com.fs.is.security.ISecurity;
import com.fs.is.security.NotAuthorizedException;
import com.fs.is.security.SecurityToken;
import com.fs.is.user.request.GetVettingKeyRequest;
import com.fs.is.user.result.GetVettingKeyResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SULUserProfile extends UserProfile implements IUserProfile, Serializable, Cloneable {
    
	private Vector vRoles;
    private String sUserID;
	private String sFirstName;
	private String sMiddleName;
	private String sLastName;
	private String sEmailAddress;
	private String sSecurityPhrase;
	private String sSecurityPhraseAnswer;
	/**
	 * Backs setProperty, getProperty and getPropertySize, kept apart from the named fields.
	 */
	private HashMap mFeatureAttributes;
	/**
	 * Feature names, filled without duplicates by loadUserFeatures and changed through addFeature
	 * and removeFeature.
	 */
	private ArrayList featureList;
    
    /**
     * Only the two collections are created; roles, ID and personal fields stay null until
     * initialize or a setter fills them.
     */
    public SULUserProfile() {
        vRoles = null;
        sUserID = null;
        sFirstName = null;
        sMiddleName = null;
        sLastName = null; 
        sEmailAddress = null;
        sSecurityPhrase = null;
        sSecurityPhraseAnswer = null;
        mFeatureAttributes = new HashMap();
        featureList = new ArrayList();
    }
	  
    /**
     * Any failure, Errors included, is logged and rethrown as a new Exception whose message is the
     * original's toString, so callers see neither the original type nor its stack trace.
     */
    public void initialize(Object o) throws Exception {
	  	// Declared before the try so the catch can pass it to LOG.ERROR; it is still null there if
	  	// the failure comes before the attribute is read.
	  	String sAppConfig = null;
	  	
		try {
		  HttpServletRequest request = (HttpServletRequest) o;
		  sAppConfig = (String) request.getAttribute("configfile");
          if( sAppConfig == null ) {
            sAppConfig = "infrastructure.xml";
          }
		  IConfiguration appConfig = ConfigurationFactory.getConfiguration(sAppConfig);
          String sSecurityClass = appConfig.getAttribute("section/component","infrastructure/security","class");
          if( sSecurityClass == null || sSecurityClass.equals("") ) {
            IConfiguration ifsConfig = ConfigurationFactory.getConfiguration("infrastructure.xml");
            sSecurityClass = ifsConfig.getAttribute("section/component","infrastructure/security","class");
            if( sSecurityClass == null || sSecurityClass.equals("")) {
                String sError = "SULUserProfile : initialize Error - The infrastructure.xml needs a section/component and infrastructure/security xml section.  Could not find the web Security Class in the infrastructure.xml";
                LOG.ERROR("infrastructure.xml", sError);
                System.out.println(sError);
                throw new AuthorizationException(sError);
            }
          }
          Class cSecurityClass  = Class.forName(sSecurityClass);
          ISecurity security = (ISecurity) cSecurityClass.newInstance();
          SecurityToken secToken = security.getAttributes(request);
          vRoles = secToken.getRoles();
          String sToUpperId = secToken.getUserId();
          // The ID is upper-cased before any IDS call, so "abc1" is looked up as "ABC1". A token
          // without an ID fails here with NullPointerException, which the catch wraps.
          sUserID = sToUpperId.toUpperCase();
          // Users not marked internal get their details and then their features from IDS. Internal
          // users take first name, last name and email from the token, which leaves middle
          // initial, security phrase and features empty.
          if( !secToken.isInternalPerson()) {
             loadUserProfile(sAppConfig);
			 loadUserFeatures(sAppConfig);
          } else {
             setFirstName(secToken.getFirstName());
             setLastName(secToken.getLastName());
             setEmailAddress(secToken.getEmail());
          }
        }
        catch(Throwable thEx) {
		  LOG.ERROR(sAppConfig, "SULUserProfile : initialize caught " + thEx.toString());
		  throw new Exception(thEx.toString());
		}
    }
    
    /**
     * Sends getbaseuserprofile to IDS with originator Gateway and uses only the first record. With
     * no records, all fields stay unchanged. Each column is trimmed; a null column reads as null,
     * as an unset field.
     */
    public void loadUserProfile(String sConfigFileName) throws Throwable {
	  	try {
	  	  // The only query parameter is the user ID, so initialize must have set sUserID before
	  	  // this runs.
	  	  Map params = new HashMap();
	  	  params.put("USER_ID", sUserID);
	  	  DataAccessRequest darequest = new DataAccessRequest(params);
	  	  // create a ServiceClient
	  	  ServiceClient client = new ServiceClient();
	  	  Command sendCommand = new Command();
	  	  sendCommand.setTarget("IDS"); 
	      sendCommand.setVerb("getbaseuserprofile");
	      sendCommand.setOriginator("Gateway");
	      sendCommand.setRequest(darequest);
	      sendCommand.setConfig(sConfigFileName);
		  Command retCmd = (Command)sendCommand.clone();
		  // now process the Command
		  retCmd = client.processCommand(sendCommand);
		  // get the Response from the command
		  DataAccessResponse dataResp = (DataAccessResponse)retCmd.getResponse();
		  if( dataResp.getNumberOfRecords() != 0 ) {
			// Got data 
		  	Map userprofileinfo = dataResp.getRecords()[0];
		  	sSecurityPhrase = trim(userprofileinfo.get("PASSWORD_PHRASE"));
		  	sSecurityPhraseAnswer = trim(userprofileinfo.get("PASSWORD_PHRASE_ANSWER"));
		  	sEmailAddress = trim(userprofileinfo.get("EMAIL_ADDRESS"));
		  	sFirstName = trim(userprofileinfo.get("FIRST_NAME"));
		  	sMiddleName = trim(userprofileinfo.get("MIDDLE_INITIAL"));
		  	sLastName = trim(userprofileinfo.get("LAST_NAME"));
		  }
		}
	    catch(Throwable thEx) {
		  LOG.ERROR(sConfigFileName, "SULUserProfile : loadUserProfile caught " + thEx.toString());
		  // Unlike initialize, this rethrows the original Throwable unchanged after logging.
		  throw thEx;
	    }
	}
	
	/**
	 * Trims a column value and keeps null as null: "  x " becomes "x". A non-String value fails
	 * the cast with ClassCastException.
	 */
	private static String trim(Object column) {
	  return column == null ? null : ((String)column).trim();
	}

	/**
	 * Adds each record's trimmed FEATURE_NAME unless the list already has it, and keeps the
	 * features already present. Example: records "A ", "B", "A" on an empty list give [A, B], and
	 * a repeat call with the same records adds nothing. A record without FEATURE_NAME fails at
	 * trim with NullPointerException, which is logged and rethrown.
	 */
	public void loadUserFeatures(String sConfigFileName) throws Throwable {
		try {
		  Map params = new HashMap();
		  params.put("USER_ID", sUserID);
		  DataAccessRequest darequest = new DataAccessRequest(params);
		  // create a ServiceClient
		  ServiceClient client = new ServiceClient();
		  Command sendCommand = new Command();
		  sendCommand.setTarget("IDS"); 
		  sendCommand.setVerb("getuserfeatures");
		  sendCommand.setOriginator("Gateway");
		  sendCommand.setRequest(darequest);
		  sendCommand.setConfig(sConfigFileName);
		  Command retCmd = (Command)sendCommand.clone();
            // now process the Command
		  retCmd = client.processCommand(sendCommand);
		  // get the Response from the command
		  DataAccessResponse dataResp = (DataAccessResponse)retCmd.getResponse();
		  if( dataResp.getNumberOfRecords() != 0 ) {
		    // Got data 
			Map [] mapArray = dataResp.getRecords();
			for (int i = 0; i < mapArray.length; i++) {
		  	  // get the map
		  	  Map map = mapArray[i];
			  String feature = ((String)map.get("FEATURE_NAME")).trim();
			  if (!featureList.contains(feature)) {
			    featureList.add(feature);
			  }
			}
		  }
		}
        catch(Throwable thEx) {
		  LOG.ERROR(sConfigFileName, "SULUserProfile : loadUserFeatures caught " + thEx.toString());
		  throw thEx;
        }
	}

	/**
	 * Sends GetVettingKeys to the Gateway target with the user ID. The reply is cast to
	 * GetVettingKeyResponse, and a reply of another type fails with ClassCastException, which is
	 * logged and rethrown; no field of this profile changes.
	 */
	public void getVettingKeys(String sConfigFileName) throws Throwable {
		GetVettingKeyRequest request;

		try {
		  // create a request object
		  request = new GetVettingKeyRequest();
		  request.setUserID(sUserID);
		  // create a ServiceClient
		  ServiceClient client = new ServiceClient();
		  Command sendCommand = new Command();
		  sendCommand.setVerb("GetVettingKeys");
		  sendCommand.setConfig(sConfigFileName);
		  sendCommand.setTarget("Gateway");
		  sendCommand.setRequest(request);
		  Command retCmd = (Command)sendCommand.clone();
		  // now process the Command
		  retCmd = client.processCommand(sendCommand);
		  GetVettingKeyResponse response = (GetVettingKeyResponse)retCmd.getResponse();
		}
		catch(Throwable thEx) {
		  LOG.ERROR(sConfigFileName, "SULUserProfile : getVettingKeys caught " + thEx.toString());
		  throw thEx;
		}
	}

	/**
	 * Returns the live list, so a caller's changes alter this profile.
	 */
	public ArrayList getFeatureList() {
		return featureList;
	}
	
	/**
	 * There is no duplicate check here, unlike loadUserFeatures, so the same name can appear
	 * twice.
	 */
	public void addFeature(String sFeature) {
		featureList.add(sFeature);
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry: [A, A] becomes [A].
	 */
	public void removeFeature(String sFeature) {
		featureList.remove(sFeature);
	}

	public String getUserID() {
	  return sUserID;
    }
	  
    public Vector getRoles() {
	  return vRoles;
    }
	  
    public String getFirstName() {
	  return sFirstName;
	}

	public void setFirstName(String sIn) {
	  sFirstName = sIn;
	}

	public String getLastName() {
	  return sLastName;
	}

	public void setLastName(String sIn) {
	  sLastName = sIn;
	}
    
	/**
	 * Backed by sMiddleName, which loadUserProfile fills from the MIDDLE_INITIAL column.
	 */
	public String getMiddleInitial() {
	  return sMiddleName;
	}

	public void setMiddleInitial(String sIn) {
	  sMiddleName = sIn;
	}
    
	public String getEmailAddress() {
	  return sEmailAddress;
	}

	public void setEmailAddress(String sIn) {
	  sEmailAddress = sIn;
	}

	public String getSecurityPhrase() {
	  return sSecurityPhrase;
	}

	public void setSecurityPhrase(String sIn) {
	  sSecurityPhrase = sIn;
	}
    
	public String getSecurityPhraseAnswer() {
	  return sSecurityPhraseAnswer;
	}

	public void setSecurityPhraseAnswer(String sIn) {
	  sSecurityPhraseAnswer = sIn;
	}

	/**
	 * HashMap put replaces any value already stored under the key, and a null key is allowed.
	 */
	public void setProperty(Object key, Object value) {
	  mFeatureAttributes.put(key, value);
	}

	public Object getProperty(Object sIn) {
	  return mFeatureAttributes.get(sIn);
	}
	  
	public int getPropertySize() {
	  return mFeatureAttributes.size();
	}
	 
	/**
	 * Matches the token roles against the Properties values exactly as STUserProfile does, for
	 * internal and IDS-loaded users alike, since roles here come only from the token. Example:
	 * roles [USER, ADMIN] against {r1=ADMIN} give [ADMIN].
	 */
	public Vector getAuthorizedAppRoles(Object oCompare) throws AuthorizationException, NotAuthorizedException {
	    String sRoleToTest = "";
		String sRole = "";
		Vector vAuthorizedAppRoles = new Vector();
		// roleProperties is map of app defined roles a app is created 
		// that will be compared to the roles in the security token.  We
		// don't care if user has extra roles from tokens.
		Properties roleProperties = (Properties) oCompare;
		if( roleProperties == null || roleProperties.size() == 0 ) {
		  	throw new AuthorizationException("SULUserProfile:isRoleAuthorized: Properties roleProperties must be set with roles");
		}
		//See if user has any of the application defined roles
		if (vRoles==null || vRoles.size()==0) {
			throw new NotAuthorizedException("SULUserProfile:isRoleAuthorized:  roles in securityToken not found.");
		}	
		Enumeration e = vRoles.elements();
		while(e.hasMoreElements()) {
			sRole = (String) e.nextElement();
			Enumeration rolesInConfig = roleProperties.elements();
			while(rolesInConfig.hasMoreElements()) {
			    sRoleToTest = (String) rolesInConfig.nextElement();
			    if( sRole.equals(sRoleToTest)) {
					vAuthorizedAppRoles.addElement(sRoleToTest);
				}
			}
	    }
		if(vAuthorizedAppRoles == null || vAuthorizedAppRoles.size() == 0) {
	  		throw new NotAuthorizedException("SULUserProfile:isRoleAuthorized:  Not .");
		}
		return vAuthorizedAppRoles;
	}
	
	/**
	 * Relies on super.clone to make the copy. If that throws CloneNotSupportedException, the error
	 * is logged and null is returned, so callers must check for null.
	 */
	public Object clone() {
      Object o = null;
      try {
        o = super.clone();
      } catch (CloneNotSupportedException ex) {
        LOG.ERROR("infrastructure.xml", "Can't clone Command object" );
      }

      return o;
    }

}
