/*
 * Supplies a StateSerialize, which copies values by serialization; properties are ignored.
 */
package com.fs.is.state;

import java.util.Properties;

public class StateLoaderSerialize implements IStateLoader
{
  public IState getState(Properties props) throws Exception 
{
    return new StateSerialize();
  }
}
