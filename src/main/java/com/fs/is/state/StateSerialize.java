package com.fs.is.state;

import com.fs.is.log.LOG;
import com.fs.is.user.IUserProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
  * StateSerialize Class
  * Stores and returns copies of attributes and the user profile made by serialization.
  */
public class StateSerialize implements IState, IStatePrivate  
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
  protected StateSerialize()
  {
    hAttribs = new Hashtable();
    timeStamp = (new java.util.Date()).getTime();
    // Sign-cleared random longs joined as decimals; StateFactory overwrites the ID through setId.
    sessionId = java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE)
        + java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE);
  }

  /** Set an Session State timeout length in milliseconds.
    *
    */
  public void setTimeout(long value)
  {
    timeoutValue = value;
  }

  /** Get an Attribute from the State
      @param name Name of the Attribute to get
      @return Object Returns an Object associated to the Attribute Name
    */
  public Object getAttribute(String name)
  {
    
    
    Object o = hAttribs.get(name);
    
    // A missing attribute returns null without serializing.
    if(o != null)
    {      
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(baos);
        // The byte-array round trip hands out a fresh copy of the object graph instead of the
        // stored instance.
        os.writeObject(o);
        byte[] ba = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(ba);
        ObjectInputStream ois = new ObjectInputStream(bais);      
        o = ois.readObject(); 
      }
      catch(Throwable t)
      {
        // If copying fails, the stored object itself is returned.
        LOG.ERROR("infrastructure.xml","StateSerialize:getAttribute caught "+t.toString());
      }
  }
    return o;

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
    return timeStamp;
  }

  /**
    * Set State TimeStamp
    */
  public void setTimeStamp()
  {
    // StateFactory refreshes this on each lookup by ID, which delays expiry.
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
    try {
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(baos);
      // Copying on store means later changes the caller makes to value do not reach the state.
      os.writeObject(value);
      byte[] ba = baos.toByteArray();
      ByteArrayInputStream bais = new ByteArrayInputStream(ba);
      ObjectInputStream ois = new ObjectInputStream(bais);      
      value = ois.readObject(); 
    }
    catch(Throwable t)
    {
      // On failure the original object is stored uncopied.
      LOG.ERROR("infrastructure.xml","StateSerialize:setAttribute caught "+t.toString());
    }
    // Outside the try, so a null name or null value still throws NullPointerException from
    // Hashtable.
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
    IUserProfile up = userProfile;
    
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(baos);
      // A null profile serializes as null and is returned as null.
      os.writeObject(userProfile);
      byte[] ba = baos.toByteArray();
      ByteArrayInputStream bais = new ByteArrayInputStream(ba);
      ObjectInputStream ois = new ObjectInputStream(bais);      
      up = (IUserProfile)ois.readObject();
      } 
    catch(Throwable t)
    {
      // As in getAttribute, failure returns the stored object itself.
      LOG.ERROR("infrastructure.xml","StateSerialize:getUserProfile caught "+t.toString());
    }
    return up;
    
  }

  /** set the User Profile
    * @param userProfile
    */
  public void setUserProfile(IUserProfile userProfile)
  {
    IUserProfile up = userProfile;
    
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(baos);
      os.writeObject(userProfile);
      byte[] ba = baos.toByteArray();
      ByteArrayInputStream bais = new ByteArrayInputStream(ba);
      ObjectInputStream ois = new ObjectInputStream(bais);      
      up = (IUserProfile)ois.readObject();
      } 
    catch(Throwable t)
    {
      // As in setAttribute, on failure the argument is stored uncopied.
      LOG.ERROR("infrastructure.xml","StateSerialize:setUserProfile caught "+t.toString());
    }
        
    this.userProfile = up;
  }
  
}
