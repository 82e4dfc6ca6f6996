package com.fs.is.state;

import com.fs.is.user.IUserProfile;

import java.util.Enumeration;

/**
 * IState Interface
 */
public interface IState 
{
    /** Get an Attribute from the State
      * @param name Name of the Attribute to get
      * @return Object Returns an Object associated to the Attribute Name
      */
    public Object getAttribute(String name);
  
    /** Remove an Attribute the State
      * @param name Attribute name
      */
    public void removeAttribute(String name);

    /**
     *  Remove all Attributes from State
     */ 
    public void removeAttributes();
  
    /**
     * Get an Enumeration of Attribute Names stored in the State.
     * @return Enumeration - Enumeration of Attribute names
     */
    public Enumeration getAttributeNames();

    /** Get the State ID      
      * @return String   ID of the State
      */
    public String getId();
  
    /** Set an Attribute
      * @param name  String
      *
      */
    public void setAttribute(String name,Object value);
  
    /** Set an Session State timeout length in milliseconds.
      *
      */   
    public void setTimeout(long value);

    /** Get the User Profile
      * @return IUserProfile
      */
    public IUserProfile getUserProfile();

    /** Set the User Profile
      * @param userProfile
      */
    public void setUserProfile(IUserProfile userProfile);
  
}
