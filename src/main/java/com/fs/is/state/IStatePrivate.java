package com.fs.is.state;

import com.fs.is.user.IUserProfile;

/**
 * IStatePrivate Interface
 */
public interface IStatePrivate 
{
  /**
    * Set State TimeStamp
    */
  public void setTimeStamp();
  
  /** Set the State ID      
    */
  public void setId(String id);
  
  /**
   * StateFactory casts new states to this interface to fill them in.
   */
  public void setUserProfile(IUserProfile userProfile);
  
}
