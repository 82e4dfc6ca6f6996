package com.fs.is.EJB.state;

import com.fs.is.user.IUserProfile;

import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.ejb.EJBObject;

/**
 * <p>Title: Fusion Components</p>
 * <p>Description: A Distributed State provider for components
 * that may recieve request on different JVM.
 * Remote interface of the state session bean holding a component's
 * attributes, id, timeout and user profile.</p>
 **/
public interface StateSession extends EJBObject
{
  public void setTimeout(long t) throws RemoteException;
  public void setAttribute(String attr,Object value) throws RemoteException;
  public String getId() throws RemoteException;
  public void setTimeStamp() throws RemoteException;
  public Enumeration getAttributeNames() throws RemoteException;
  public void removeAttributes() throws RemoteException;
  public void removeAttribute(String attr) throws RemoteException;
  public Object getAttribute(String attr) throws RemoteException;
  public void setId(String s)throws RemoteException;
  public void setUserProfile(IUserProfile p) throws RemoteException;
  public IUserProfile getUserProfile()throws RemoteException;
}
