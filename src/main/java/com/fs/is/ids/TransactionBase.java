package com.fs.is.ids;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;
import com.fs.is.dataaccess.DBConnectionMgr;
import com.fs.is.dataaccess.NoMoreConnectionException;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Base class for all transaction functionality
 * 
 */

abstract public class TransactionBase
{
	// The Hashtable of connections being used based on different datasources
	protected Hashtable hConnections = new Hashtable( 5 );

	// The Hashtable of  DB Connection Managers being used
	protected Hashtable hDBConnectionMgrs  = new Hashtable( 5 );

	/**
	 * Returns the jdbc connection for this transaction
	 *
	 * @param  DEFA_DATASOURCE The datasource for this request
	 * @param  sConfig 	   The config reference for this connection
	 * 
	 */
	
	public Connection getConnection(String DEFA_DATASOURCE, String sConfig)
												throws BaseException, ConfigException, NoMoreConnectionException, java.lang.Exception
	{
		// One connection per datasource and config pair, reused for every call in this
		// transaction. The key joins the two strings, so "ORA" and "ids.xml" give "ORAids.xml".
		try
		{
			// see if we have an available connection in the hashtable
			//  look using the DEFA_DATASOURCE
			Connection conn = (Connection) hConnections.get( DEFA_DATASOURCE + sConfig );
			// if we do not have an available connection in hashtable, get one from the pool
			if ( conn == null )
			{
			 	// set default value for a connection manager
				// get the db connection
				DBConnectionMgr connMgr = new DBConnectionMgr(sConfig);
				// The manager is stored under the same key, because endTransaction must release
				// each connection through the manager that issued it.
				conn = connMgr.getConnection(DEFA_DATASOURCE);
				// add this connection and its connection manager to the hashtable
				// so it can be reused and the same connection manager will be used when
				// releasing the connection
				hConnections.put( DEFA_DATASOURCE + sConfig , conn );
				// add this connection manager to the hashtable
				hDBConnectionMgrs.put( DEFA_DATASOURCE + sConfig , connMgr );
				// set autocommit false for this transaction - each transaction must commit its changes
				conn.setAutoCommit(false);
			}
			// Auto-commit is switched off only when the connection is first taken. A reused
			// connection is returned as is.
			return conn;
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", getClass().getName() + " Caught " + e.toString());
			throw e;
		}
	}
	/**
	 * Releases the jdbc connections for this transaction
	 */
	
	public void endTransaction() throws DataServiceException
	{
		// No commit or rollback happens here, so callers finish their work first. A failure stops
		// the loop and leaves the remaining connections in both tables. On success both tables are
		// empty and the object can be reused.
		try
		{
			// loop through the hConnections Hashtable and release each connection
			// using the pool mgr used to get that connection
			Connection conn = null;
			DBConnectionMgr connMgr = null;
			String key = "";
			Enumeration e = hConnections.keys();
			while ( e.hasMoreElements() )
			{
				key = ( String ) e.nextElement();
				conn = ( Connection ) hConnections.get( key );
				connMgr = ( DBConnectionMgr ) hDBConnectionMgrs.get( key );
				// release the connection
				connMgr.releaseConnection(conn);
				// remove the connection and Connection manager from the hashtables
				hConnections.remove(key);
				hDBConnectionMgrs.remove(key);
			}
		}
		catch (Exception e)
		{
			LOG.ERROR("ids.xml", getClass().getName() + " Caught " + e.toString());
			throw new DataServiceException(e);
		}
	}
}
