package com.fs.is.ids;

import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;

import java.sql.Connection;
import java.sql.SQLException;

/**
* An abstract class for a Simple query request. Subclasses are responsible
* for processing query, parameter and value objects.
*
* The query is translated into a prepared statement by this class.
* Tables and fields names are not changed from the structure provided
* in the xml pattern. Each request is executed by this class and
* results are returned.
*
*/

public abstract class SimpleQueryProcessor extends DataProcessor{

   // Method to get the sql script from the datasource layer implementer.
   protected abstract String getSQLScript() throws DataServiceException;

   /**
    * Final, so subclasses supply only the SQL text. getSQLScript is called twice, for the log and
    * for prepareStatement, so it must return the same string both times.
    */
   protected final void processSQL() throws SQLException, DataServiceException {
      LOG.DEBUG("ids.xml",getSQLScript());
      _ps = _con.prepareStatement(getSQLScript());
      // set the max number of records to be returned
      DataAccessRequest request = (DataAccessRequest)command.getRequest();
      // JDBC treats 0 as no row limit.
      _ps.setMaxRows(request.getMaxRows());
      // set the parameters for the query
      setConParameters(_con,Connection.TRANSACTION_READ_COMMITTED,true,true);
      // execute the query
      _rs = _ps.executeQuery();
      // loop through the resultset and put the values into the response
      populateResponse(_response,_rs);
   }
}
