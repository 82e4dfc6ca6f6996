package com.fs.is.EJB.state;

import com.fs.is.user.IUserProfile;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * <p>Title: Fusion Components</p>
 * <p>Description: The stateful session bean behind StateSessionHome and
 * StateSession: holds a component's id, timeout, time stamp, attributes
 * and user profile.</p>
 **/
public class StateSessionBean implements SessionBean
{
  private String id;
  /** length of time before the state times out, in milliseconds */
  private long timeout;
  /** time of the last access, in milliseconds */
  private long timeStamp;
  private Hashtable attributes = new Hashtable();
  private IUserProfile userProfile;

  public void ejbCreate() { setTimeStamp(); }
  public void setTimeout(long t) { timeout = t; }
  public void setAttribute(String attr,Object value) { attributes.put(attr,value); }
  public String getId() { return id; }
  public void setTimeStamp() { timeStamp = (new java.util.Date()).getTime(); }
  public Enumeration getAttributeNames() { return attributes.keys(); }
  public void removeAttributes() { attributes.clear(); }
  public void removeAttribute(String attr) { attributes.remove(attr); }
  public Object getAttribute(String attr) { return attributes.get(attr); }
  public void setId(String s) { id = s; }
  public void setUserProfile(IUserProfile p) { userProfile = p; }
  public IUserProfile getUserProfile() { return userProfile; }

  public void setSessionContext(SessionContext ctx) {}
  public void ejbRemove() { attributes.clear(); }
  public void ejbActivate() {}
  public void ejbPassivate() {}
}
