/*
 * Opens Oracle thin-driver JDBC connections from properties given to init. getConnection loads the
 * Oracle driver class, builds the URL from host, port and dbname, maps username and password into
 * user/password driver properties, and calls DriverManager. init must come first, because the
 * helpers reject null properties with a ConfigException, and each missing key is reported before
 * any connection attempt.
 */
package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * This class is used to get the Oracle connection.
 * It reads the parameters from an configuration file.
 */

public class OracleConnectionGetter implements IConnectionGetter
{
  /**
   * Only stored by init; every getConnection reads it again.
   */
  private Properties props;
  
    public void init(Properties props)
    {
      this.props = props;
    }

  private String getURL() throws ConfigException
    {
     String urlString = "jdbc:oracle:thin:@";     
     if (props == null)
       throw new ConfigException (
         getClass().getName() + ":The properties is not set up properly.");  

     // Example: host h1, port 1521 and dbname ORCL give jdbc:oracle:thin:@h1:1521:ORCL; keys are
     // checked in host, port, dbname order, so only the first missing one is reported.
     if (props.getProperty("host") != null)
        {      
         urlString = urlString + props.getProperty("host") +":";
          if ((props.getProperty("port")) != null)
          {
           urlString = urlString + props.getProperty("port") +":";  
          }
          else
          {
            throw new ConfigException (
                      getClass().getName() + ":Can not find port in the properties");
          } 
          if (props.getProperty("dbname") != null)
          urlString = urlString + props.getProperty("dbname");
          else
          {
            throw new ConfigException(
                      getClass().getName() + ":Can not find dbname in the properties");             }
        }
    else
        {
         throw new ConfigException(
                         getClass().getName() + ":Can not find host in the properties");  
        }
   return urlString;  
     }

  private Properties getProperties() throws ConfigException
    {
      // Holds just the two driver keys, with username copied under the key user.
      Properties p = new Properties();
      if (props== null)
        throw new ConfigException (
          getClass().getName() + ":The properties is not set up properly.");  

       if (props.getProperty("username") != null)
          {
            System.out.println("username is: "+props.getProperty("username"));            
            p.put("user",props.getProperty("username"));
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
       // Loading the driver class lets it register with DriverManager by the usual JDBC
       // convention; if the class is absent, the error is a ConfigException.
       Class.forName("oracle.jdbc.driver.OracleDriver"); 
       }
       catch(ClassNotFoundException e)
       {
         throw new ConfigException(
           getClass().getName() + ":Can not instantiate class oracle.jdbc.driver.OracleDriver.  Exception raised " + e);  
       }
     	String url = getURL();

     	Properties p = getProperties();

      try
      {
     	  Connection con = DriverManager.getConnection(url, p);
     	  return con;
      }
      catch(Throwable e)
      {
      	// Any Throwable from DriverManager becomes a BaseException whose message shows the url and
      	// user with the password masked.
      	throw new BaseException ("Could not create the connection for url = "  
         + url + ", username = " 
         + p.getProperty("user") + " and password = "
         + "********");
      }
    }

  public void releaseConnection(Connection con) throws SQLException
  {
    // Null is skipped; any other connection is closed directly.
    if (con != null)
      con.close();
  }
}
