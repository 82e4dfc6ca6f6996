package com.fs.is.user;

import com.fs.is.security.AuthorizationException;
import com.fs.is.security.NotAuthorizedException;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Contract for a user's identity, roles and profile data; implementations fill it in initialize
 * from the request. In getAuthorizedAppRoles, STUserProfile and SULUserProfile expect oIn to be a
 * Properties whose values are role names. They throw AuthorizationException when it is null or
 * empty, and NotAuthorizedException when the token has no roles or none match. GuestUserProfile
 * and STUserProfile return null or 0 from the name, feature and property methods, and their
 * loaders do nothing.
 */
public interface IUserProfile {
    /**
     * The method returns the user id of the user retrieved from the security token
     * 
     */
     public String getUserID();
    /**
     * This method returns back a Vector contain role names retrieved from the security token
     * from the incoming request
     * 
     * @returns Vector	Contains list of roles security token
     */
     public Vector getRoles();

    /**
     * This method retrieves from IDS the user profile information stored
     * in the database
     * 
     * @Param String sConfigFileName The calling config file name that will
     * allow the command issued in this method to know which directory to look for the
     * IDs.xml that holds destination addresses to IDS.
     * 
     * @returns void
     */
     public void loadUserProfile(String sConfigFileName) throws Throwable;
    	
    /**
     * This method retrieves from IDS the user feature information stored
     * in the database
     * 
     * @Param String sConfigFileName The calling config file name that will
     * allow the command issued in this method to know which directory to look for the
     * IDs.xml that holds destination addresses to IDS.
     * 
     * @returns void
     */
     public void loadUserFeatures(String sConfigFileName) throws Throwable;
    
    /**
     * This method returns a list of authorized application roles
     * from the list of application defined roles that is passed in.
     * If none authorized, then an exception is thrown
     * and the request is not responded to.
     * 
     * @param  oIn Object that is passed in app-defined role list
     * @returns Vector	Contains list of Authorized Application roles
     */
     public Vector getAuthorizedAppRoles(Object oIn) throws AuthorizationException, NotAuthorizedException;

    /**
     * This method requests the vetting keys for the user
     * 
     * @param sConfigFileName The calling config file name
     */
     public void getVettingKeys(String sConfigFileName) throws Throwable;

    /**
     * This method fetches the features stored in the user profile object for this user
     * 
     * @returns ArrayList object reference holding list with feature names
     */
     public ArrayList getFeatureList();
    
    /**
     * This method adds a feature to the user's feature list; does not remove any
     * feature in feature list
     * 
     * @param String sFeature is the name of the feature to add to the object
     */
     public void addFeature(String sFeature);
    
    /**
     * This method removes a feature from the stored features list.
     * 
     * @param String sFeature is the name of the feature to remove from the object
     */
     public void removeFeature(String sFeature);
   
    // Getters calls
     public String getFirstName();
    // Setter calls
     public void setFirstName(String sFirstName);

    // Getters calls
     public String getLastName();
    // Setter calls
     public void setLastName(String sLastName);

    // Getters calls
     public String getMiddleInitial();
    // Setter calls
     public void setMiddleInitial(String sMiddleInitial);

    // Getters calls
     public String getEmailAddress();
    // Setter calls
     public void setEmailAddress(String sEmailAddress);

    // Getters calls
     public String getSecurityPhrase();
    // Setter calls
     public void setSecurityPhrase(String sSecurityPhrase);
    
    // Getters calls
     public String getSecurityPhraseAnswer();
    // Setter calls
     public void setSecurityPhraseAnswer(String sSecurityPhraseAnswer);
    
    // Calls to set and get properties in case needed by user implementation
     public void setProperty(Object oKey, Object oValue);
     /**
      * In SULUserProfile, getProperty returns null both for a missing key and for a key stored
      * with a null value. getPropertySize counts stored entries.
      */
     public Object getProperty(Object sIn);
     // Number of elements stored in the property object
     public int getPropertySize();
}
