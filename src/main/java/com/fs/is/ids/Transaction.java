/*
 * Declares a unit of work: getConnection returns a JDBC connection for a datasource and
 * configuration, commit or rollback finishes the work, and endTransaction releases the
 * connections.
 */
package com.fs.is.ids;

import com.fs.is.configuration.ConfigException;
import com.fs.is.dataaccess.NoMoreConnectionException;
import com.fs.is.ids.exceptions.DataServiceException;

import java.sql.Connection;

/**
 * The interface Transaction
 * Customizations for all transaction functionality, provided by extending
 * classes 
 */

public interface Transaction
{
	public void commitTransaction() throws DataServiceException ;

	public void rollBackTransaction() throws DataServiceException ;

	public Connection getConnection(String DEFA_DATASOURCE, String sConfig)throws com.fs.is.configuration.ConfigException, NoMoreConnectionException, java.lang.Exception ;

	public void endTransaction() throws DataServiceException ;
}
