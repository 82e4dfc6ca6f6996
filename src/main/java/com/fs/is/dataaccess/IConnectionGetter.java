package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
* This interface defines the methods needed by specific implementation of data-
* base connection manager
*/ 

public interface IConnectionGetter
{
   /**
   * Make initilization if any.
   * Config file has been read and all the parameters converted to
   * java properties, which are then gets passed to init()
   */
  public void init(Properties props); 
 
  /**
   * Gets connection.
   * @param dataSourceName: This is name of the data source
   * @exception BaseException if any thing goes wrong.
   */
  public Connection getConnection(String dataSourceName) 
     throws BaseException,ConfigException,NoMoreConnectionException;
     
  public void releaseConnection(Connection conn) throws SQLException;
}
