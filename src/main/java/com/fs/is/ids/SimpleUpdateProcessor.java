package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.sql.SQLException;

/**
* An abstract class for a simple update request. The statement supplied by
* the subclass is executed and the affected row count is put into the response.
*/

public abstract class SimpleUpdateProcessor extends DataProcessor{


	/**
	 * Package-private, so same-package code can change these before processSQL passes them to
	 * setConParameters.
	 */
	boolean bAutoCommit = true;
	boolean bReadOnly = true;

    // Method to get the sql script from the datasource layer implementer.
    protected abstract String getSQLScript() throws DataServiceException;

    protected final void processSQL() throws SQLException, DataServiceException
    {
		LOG.DEBUG("ids.xml",getSQLScript());
        _ps = _con.prepareStatement(getSQLScript());
    	// set the parameters for the query
   		setConParameters(_con,Connection.TRANSACTION_READ_COMMITTED,bReadOnly,bAutoCommit);
   		// executeUpdate returns the affected row count, which callers read through getRowCount. No
   		// row limit applies.
   		_response.setRowCount(_ps.executeUpdate());
    }




}
