/*
 * Fetches connections from a DataSource found through JNDI. getConnection reads
 * initialcontextfactory, weblogicconnectionname and datasourcename from the init properties, opens
 * an InitialContext with the first two, looks up the third and asks the resulting DataSource for a
 * connection. Naming failures become ConfigException, SQL failures NoMoreConnectionException, and
 * anything else BaseException.
 */
package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This class is used to get the Weblogic datasource from JNDI pool,
 * It reads the parameters form a properties object. 
*/

public class WLConnectionGetter implements IConnectionGetter
{
 /**
  * Must be set through init before getConnection, which reads it without checking for null.
  */
 private Properties props;
  
  public void init(Properties props)
   {
     this.props = props;
   }

  public Connection getConnection(String dataSourceName) 
     throws BaseException,ConfigException,NoMoreConnectionException
   {
    String contextFactoryName = null;
    String weblogicconnectionname = null;
    String datasourcename = null;
    Hashtable ht = null;
    Context ctx = null;
    DataSource ds = null; 

   /**
     * Get the infomation from props
     */
    contextFactoryName = (String)props.get("initialcontextfactory");      
    // All three keys are checked before any naming call, so a missing one fails fast with a
    // ConfigException that names it.
    if (contextFactoryName == null)
    {
      throw new ConfigException("initialcontextfactory is not present in config file");
    }

    weblogicconnectionname=(String)props.get("weblogicconnectionname");      
    if (weblogicconnectionname == null)
    {
      throw new ConfigException("weblogicconnectionname is not present in config file");
    }

    datasourcename = (String)props.get("datasourcename");      
    if (datasourcename == null)
    {
      throw new ConfigException("datasourcename is not present in config file");
    }     
    
  /**
     * Get a context from WebLogic
  **/
     
    ht = new Hashtable();
    ht.put(Context.INITIAL_CONTEXT_FACTORY, contextFactoryName); 
    // The provider URL comes from weblogicconnectionname, so that key must hold the server address
    // rather than the pool name.
    ht.put(Context.PROVIDER_URL, weblogicconnectionname);
    try
    {
      ctx = new InitialContext(ht);
    }
    catch(Throwable e)
    {
      // A NamingException counts as a configuration problem; other throwables, including runtime
      // ones, become BaseException.
      if (e instanceof NamingException)
        throw new ConfigException(
          "Failed to get InitialContext. Check the name of the Initial context and host in the config file" + e);
      else
        throw new BaseException(
          "Failed to get InitialContext. Check the name of the Initial context and host in the config file" + e);
    }  
   
  /**
     * Get the DataSource
     *  
     */
    try
    {
       ds = (DataSource)ctx.lookup(datasourcename);
       // The context is needed only for the lookup, so it is closed before the connection is
       // requested.
       ctx.close();
    }
    catch(Throwable e)
    {
      if (e instanceof NamingException)
        throw new ConfigException(
             "Could not find " + datasourcename +
             " in InitialContext, check if the pool is properly configured"  + e);
      else
         throw new BaseException(
         "Could not find " + datasourcename +
         " in InitialContext, check if the pool is properly configured"  + e);  
    }
    // A lookup that yields null is reported the same way as a non-SQL failure from the DataSource.
    if (ds != null) //check whether you have a datasource
    {
      try
      {
     	   Connection conn = ds.getConnection();
         return conn; 
       }
       catch(Throwable e)
       {
          // An SQLException is read as the pool being unable to supply a connection, telling
          // callers to retry later.
          if(e instanceof SQLException)
            throw new NoMoreConnectionException(
            "Could not establish a new connection at this time, try again later" + e);
           else
            throw new BaseException(
            "Could not create the datasource. Check configuration");
       }
     }
     else
     {
       throw new BaseException(
       "Could not create the datasource. Check configuration");
     }
   }

  public void releaseConnection(Connection con) throws SQLException
  {
    // Closing is the only release step; null is ignored.
    if (con != null)
      con.close();
   }
}
