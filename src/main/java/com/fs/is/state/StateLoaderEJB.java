/*
 * Builds a StateEJBHolder whose JNDI context comes from the ContextFactory and host properties.
 */
package com.fs.is.state;

import java.util.Properties;

import javax.naming.Context;

public class StateLoaderEJB implements IStateLoader
{

  public IState getState(Properties props) throws Exception 
  {

    Properties p = new Properties();

    // Properties rejects null values, so both keys must be present or put throws.
    p.put(Context.INITIAL_CONTEXT_FACTORY, props.getProperty("ContextFactory"));
    p.put(Context.PROVIDER_URL, props.getProperty("host")) ;

    
    return new StateEJBHolder( p  );
  }
}
