/*
 * Opens DB2 JDBC connections from properties given to init. getConnection loads the DB2 app driver
 * class, builds a jdbc:db2: URL from dbname, copies username and password into user/password
 * driver properties, and asks DriverManager for a connection. init must run first, since both
 * private helpers throw a ConfigException while the properties are null.
 */
package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class is used to get the DB2  connection.
 * It reads the parameters from an configuration file.
 */

public class DB2ConnectionGetter implements IConnectionGetter
{
  /**
   * Stored by init and read again on every getConnection call, so a later init affects the next
   * connection.
   */
  private Properties props;
  
    public void init(Properties props)
    {
      this.props = props;
    }

   private String getURL() throws ConfigException
    {
     String urlString = "jdbc:db2:";     
     if (props == null)
       throw new ConfigException (
         getClass().getName() + ":The properties is not set up properly.");  

     // Example: dbname SAMPLE gives jdbc:db2:SAMPLE; a missing dbname stops before any driver
     // call.
     if (props.getProperty("dbname") != null)
       urlString = urlString + props.getProperty("dbname");
     else
     {
       throw new ConfigException(
         getClass().getName() + ":Can not find dbname in the properties");             }
           return urlString;  
     }

  private Properties getProperties() throws ConfigException
    {
      // A fresh Properties object is built on each call and holds only the keys passed to the
      // driver; username is stored under the key user.
      Properties p = new Properties();
      if (props== null)
        throw new ConfigException (
          getClass().getName() + ":The properties is not set up properly.");  

       if (props.getProperty("username") != null)
          {
            p.put("user",props.getProperty("username"));
            LOG.DEBUG("infrastructure.xml","DB2ConnectionGetter:user is "+props.getProperty("username"));
          }
       else
          {
            throw new ConfigException(
                      getClass().getName()+":Can not find username in the properties");
          } 
       if (props.getProperty("password") != null)
         p.put("password",props.getProperty("password"));
       else
         {
           throw new ConfigException (
             getClass().getName() + ":Can not find password in the properties");  
         }
      return p;
    }
  public Connection getConnection(String dataSourceName) 
     throws BaseException,ConfigException,NoMoreConnectionException
    {
      try
       {
       // Loading the class runs its static setup, which is the usual way a JDBC driver registers
       // with DriverManager; a missing class becomes a configuration error.
       Class.forName("COM.ibm.db2.jdbc.app.DB2Driver"); 
       }
       catch(ClassNotFoundException e)
       {
         throw new ConfigException(
           getClass().getName() + ":Can not instantiate class COM.ibm.db2.jdbc.app.DB2Driver.  Exception raised " + e);  
       }
     	String url = getURL();

     	Properties p = getProperties();

      try
      {
        LOG.DEBUG("infrastructure.xml","DB2ConnectionGetter:Getting Connection");
     	  Connection con = DriverManager.getConnection(url, p);
     	  return con;
      }
      catch(Throwable e)
      {
      	// Any failure, even an Error, is rewrapped; the message masks the password but includes
      	// the url, the user and the cause.
      	throw new BaseException ("Could not create the connection for url = "  
         + url + ", username = " 
         + p.getProperty("user") + " and password = "
         + "********" + " due to " + e);
      }
    }

  public void releaseConnection(Connection con) throws SQLException
  {
    // A null connection is ignored rather than closed.
    if (con != null)
      {
       LOG.DEBUG("infrastructure.xml","DB2ConnectionGetter:Releasing Connection");
       con.close();
      }
  }
}
