/*
 * Picks a connection getter for each data source from configuration. getConnection reads the
 * DBProperties/<name> entry under section/datasource in the file named at construction,
 * instantiates the class named by its implementation key, hands it the whole property set through
 * init, and delegates the request. The getter created last is kept so that releaseConnection can
 * go through it; before any getConnection, release simply closes the connection itself.
 */
package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
*  DBConnectionMgr gets DB connection based on data source name
*  Strictly speaking, it does not manage connections, just get
*  connections based on data source name.
**/

public class DBConnectionMgr
{
  /**
   * Replaced on every getConnection, so release goes through the getter of the most recent
   * request.
   */
  IConnectionGetter  connectionImplementation = null;   
  private String inConfig;
  
  public DBConnectionMgr(String inConfig) throws Exception
  {
    this.inConfig = inConfig;
  }
  
  
  private Properties getProperties(String dataSourceName) 
    throws ConfigException
  {
    IConfiguration xmlConfig = null; 
    Properties props = null;    
    // The configuration is looked up anew on each call; nothing is cached here.
    xmlConfig = ConfigurationFactory.getConfiguration(inConfig);
    props = 
    xmlConfig.getProperties
        ("section/datasource", "DBProperties/" + dataSourceName);
        return props;
  }
  
  private IConnectionGetter getConnectionGetter(String implemenatationName)
    throws ClassNotFoundException,CloneNotSupportedException,
           IllegalAccessException,InstantiationException
    {
        Class implementationClass=Class.forName(implemenatationName);
        return (IConnectionGetter)implementationClass.newInstance();   
    }
  public Connection getConnection(String dataSourceName) 
     throws BaseException,ConfigException,NoMoreConnectionException
    {
    Properties props = getProperties(dataSourceName);
    String implementationName = props.getProperty("implementation");
    
    try
    {
      // Any reflection failure, including a missing implementation key, becomes one
      // ConfigException naming the data source.
      connectionImplementation = getConnectionGetter(implementationName);
    }
    catch(Exception e)
    {
      throw new ConfigException(getClass().getName() + 
        ":Could not instantiate implemenation class for "
         + dataSourceName);
    }
    connectionImplementation.init(props);
  
    return connectionImplementation.getConnection(dataSourceName);
    }
    
  public void releaseConnection(Connection conn) throws SQLException
    {
     if (connectionImplementation != null)
       connectionImplementation.releaseConnection(conn);
     else
      {
        if (conn != null)
           conn.close();
      } 
    }
}
