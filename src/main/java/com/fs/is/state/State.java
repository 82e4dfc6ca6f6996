package com.fs.is.state;

import com.fs.is.user.IUserProfile;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
  * State Class
  */
public class State implements IState, IStatePrivate  
{
  /**
   * One generator is shared by all instances and supplies the default ID.
   */
  private static final SecureRandom idRandom = new SecureRandom();

  /** Hashtable  holds the state attributes */
  protected Hashtable hAttribs = null;  

  /** long
      Time of the last access in milli seconds */
  protected long timeStamp;

  /** String
      The State ID */
  private String sessionId;    

  /** long
      The length of time before session timeout in milli seconds */
  protected long timeoutValue;    
  
  /** IUserProfile
      The User Profile of the State */
  protected IUserProfile userProfile;   
  
  /** Default Constructor 
   */
  protected State()
  {
    hAttribs = new Hashtable();
    // Creation counts as the first access for timeout purposes.
    timeStamp = (new java.util.Date()).getTime();
    // Masking with Long.MAX_VALUE clears the sign bit, so each half is a non-negative decimal. For
    // example, -5 becomes 9223372036854775803. Two halves give up to 38 digits. StateFactory
    // overwrites this ID through setId.
    sessionId = java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE)
        + java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE);
  }

  /** Set an Session State timeout length in milliseconds.
    *
    */
  public void setTimeout(long value)
  {
    // StateFactoryMonitor compares this with the time elapsed since timeStamp. A value of zero
    // expires the state on the monitor's next pass.
    timeoutValue = value;
  }

  /** Get an Attribute from the State
      @param name Name of the Attribute to get
      @return Object Returns an Object associated to the Attribute Name
    */
  public Object getAttribute(String name)
  {
    return hAttribs.get(name);
  }
  
  /**
    * Get an Enumeration of Attribute Names stored in the State.
    * @return Enumeration - Enumeration of Attribute names
    */
  public Enumeration getAttributeNames()
  {
    return hAttribs.keys();
  }

  /**
    * Get the State Time Stamp
    * @return long Time Stamp.
    */
  protected long getTimeStamp()
  {
    // Protected, which also gives StateFactoryMonitor in the same package access.
    return timeStamp;
  }

  /**
    * Set State TimeStamp
    */
  public void setTimeStamp()
  {
    // Called on every lookup by ID, which keeps the state from expiring.
    timeStamp = (new java.util.Date()).getTime();
  } 


  /** Get the State ID      
    * @return String   ID of the State
    */
  public String getId()
  {
    return sessionId;
  }
  
  /** Set the State ID      
    * @param sessionId   ID of the State
    */
  public void setId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  /**
    * Invalidates this state then unbinds any objects bound to it.
    */
  protected void invalidate()
  {

  }

  /** Set an Attribute*
      @param name String
    */
  public void setAttribute(String name,Object value)
  {
    // Hashtable rejects a null name or value with NullPointerException.
    hAttribs.put(name,value);
  }

  /** Remove an Attribute the State
    * @param name Attribute name
    */
  public void removeAttribute(String name)
  {
    hAttribs.remove(name);
  }  

  public void removeAttributes(){ hAttribs.clear(); }

  /** Get the User Profile
    * @return IUserProfile
    */
  public IUserProfile getUserProfile()
  {
    return userProfile;
  }

  /** set the User Profile
    * @param userProfile
    */
  public void setUserProfile(IUserProfile userProfile)
  {
    this.userProfile = userProfile;
  }
  
}
