package com.fs.is.state;

import com.fs.is.EJB.state.StateSession;
import com.fs.is.EJB.state.StateSessionHome;
import com.fs.is.log.LOG;
import com.fs.is.user.IUserProfile;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Every IState call goes to a remote StateSession bean. Remote failures are logged, not rethrown,
 * so getters then return null.
 */
public class StateEJBHolder implements HttpSessionBindingListener, IState, IStatePrivate, Serializable
{

  /**
   * Created once per holder and removed when the holder is unbound from the HTTP session.
   */
  private StateSession state = null;

  public StateEJBHolder(Properties props) throws Exception
  {
    
    // StateLoaderEJB puts the initial context factory and provider URL into props.
    Context ctx = new InitialContext(props);
    
     // The bean home is looked up under the fixed name StateSession. Lookup or create failures
     // propagate to the caller.
     StateSessionHome home = (StateSessionHome) ctx.lookup("StateSession");
     state = home.create();

  }


/**
* Notifies that the specified session value 
* (an object implementing the HttpSessionBindingListener interface) 
* has just been bound to a HttpSession.
*/
  public void valueBound(HttpSessionBindingEvent event)
  {

  }

/**
* Notifies that the value has just been unbound from 
* the session.
*/    
  public void valueUnbound(HttpSessionBindingEvent event)
  {
    try {
      // Called when the holder is unbound, including on session invalidation, so the bean's
      // lifetime follows the HTTP session.
      state.remove();
    }
    catch(Throwable t)
    {
      // Throwable is caught so unbinding never fails because of the remote bean.
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - Removing state ejb failed:"+t.toString());
    }
  }
  
  /**
    * Set State TimeStamp
    */
  public void setTimeStamp()
  {
    try {
      state.setTimeStamp();
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - setTimeStamp state ejb failed:"+r.toString());
    }    
  }
  
   /** Set the State ID      
    */
  public void setId(String id)
  {
    try {
      state.setId(id);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - setId state ejb failed:"+r.toString());
    }    
  }
  
   /** set the User Profile
    * @param userProfile
    */
  public void setUserProfile(IUserProfile userProfile)
  {
    try {
      state.setUserProfile(userProfile);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - setUserProfile state ejb failed:"+r.toString());
    }    
    
  } 
      /** Get an Attribute from the State
      @param name Name of the Attribute to get
      @return Object Returns an Object associated to the Attribute Name
    */
  public Object getAttribute(String name)
  {
    Object o = null;
    
    try {
      o = state.getAttribute(name);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - getAttribute state ejb failed:"+r.toString());
    }    

    // Null both when the attribute is absent and when the remote call failed.
    return o;
  }
  
    /** Remove an Attribute the State
    * @param name Attribute name
    */
  public void removeAttribute(String name)
  {
    try {
      state.removeAttribute(name);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - removeAttribute state ejb failed:"+r.toString());
    }
}

  public void removeAttributes()
  {
    try {
      state.removeAttributes();
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - removeAttributes state ejb failed:"+r.toString());
    }
    
  }
  
  /**
    * Get an Enumeration of Attribute Names stored in the State.
    * @return Enumeration - Enumeration of Attribute names
    */
  public Enumeration getAttributeNames()
  {
    Enumeration o = null;

    try {
      o = state.getAttributeNames();
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - getAttributeNames state ejb failed:"+r.toString());
    }    

    // Null when the remote call failed, unlike an empty enumeration for no attributes.
    return o;
  }
  
   /** Get the State ID      
    * @return String   ID of the State
    */
  public String getId()
  {
    String o = null;

    try {
      o = state.getId();
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - getId state ejb failed:"+r.toString());
    }    

    // Null when the remote call failed.
    return o;    
  }
  
    /** Set an Attribute*
      @param name String
    */
  public void setAttribute(String name,Object value)
  {
    try {
      state.setAttribute(name,value);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - setAttribute state ejb failed:"+r.toString());
    }
    
  }
  
   /** Set an Session State timeout length in milliseconds.
    *
    */   
  public void setTimeout(long value)
  {
    try {
      state.setTimeout(value);
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - setTimeout state ejb failed:"+r.toString());
    }
        
  }
  
    /** Get the User Profile
    * @return IUserProfile
    */
  public IUserProfile getUserProfile()
  {
    IUserProfile o = null;
    
    try {
      o = state.getUserProfile();
    }
    catch(RemoteException r)
    {
      LOG.ERROR("infrastructure.xml", "StateEJBHolder - getUserProfile state ejb failed:"+r.toString());
    }    

    // Null when there is no profile or the remote call failed.
    return o;
  
}
}
