/*
 * Builds an IState from state-section properties; StateFactory instantiates implementations
 * reflectively by class name.
 */
package com.fs.is.state;

import java.util.Properties;

public interface IStateLoader
{
 
  public IState getState(Properties props) throws Exception ;
}
