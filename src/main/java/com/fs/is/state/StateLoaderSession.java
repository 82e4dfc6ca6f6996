/*
 * Supplies a plain in-memory State; the given properties are unused.
 */
package com.fs.is.state;

import java.util.Properties;

public class StateLoaderSession implements IStateLoader
{

  public IState getState(Properties props) throws Exception 
  {

    return new State();
  }
}
