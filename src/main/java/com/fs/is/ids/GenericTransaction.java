/*
 * Commits or rolls back each connection held in the inherited hConnections table, logging any
 * failure and rethrowing it wrapped in DataServiceException.
 */
package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.util.Enumeration;

public class GenericTransaction extends TransactionBase implements Transaction {
    
    public void commitTransaction() throws DataServiceException {
	try {
	    // Connections are committed one at a time, so a failure stops the loop and leaves the ones
	    // already committed in place.
	    Enumeration e = hConnections.elements();
	    while (e.hasMoreElements()) {
		Connection conn = (Connection)e.nextElement();
		conn.commit();
	    }
	} catch (Exception e) {
	    LOG.ERROR("ids.xml", "GenericTransaction.commitTransAction Caught " + e.toString());
	    throw new DataServiceException(e);
	}
    }

    public void rollBackTransaction() throws DataServiceException {
	try {
	    // Rollback uses the same order and stops at the first failing connection.
	    Enumeration e = hConnections.elements();
	    while (e.hasMoreElements()) {
		Connection conn = (Connection)e.nextElement();
		conn.rollback();
	    }
	} catch (Exception e) {
	    LOG.ERROR("ids.xml", "GenericTransaction.commitTransAction Caught " + e.toString());
	    throw new DataServiceException(e);
	}
    }
}
