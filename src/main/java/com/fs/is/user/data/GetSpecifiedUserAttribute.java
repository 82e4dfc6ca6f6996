/*
 * Data processor that reads the value of one named attribute for one user id and puts the result
 * rows into the response.
 */
package com.fs.is.user.data;

import com.fs.is.ids.DataProcessor;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;
import com.fs.is.user.UserProfileDataNames;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class GetSpecifiedUserAttribute extends DataProcessor  {
	
	
	public GetSpecifiedUserAttribute() {
		super();
	}

	protected String getSQLScript() {
	    // Returns no rows when the user has no attribute of that name, and one row per matching
	    // record otherwise.
	    return "select ATTRIBUTE_VALUE from gsul.user_attribute where userid = ? and attribute_name = ?";
	  }	
		 
    protected final void processSQL()
      throws SQLException, DataServiceException
   {
   	  try
   	  {
         boolean bAutoCommit = true;
         boolean bReadOnly = true;
      	
      
         _ps = _con.prepareStatement(getSQLScript());
         _ps.setMaxRows(0);
         // Read-only with auto-commit at read-committed isolation, as for the other lookups.
         setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);
         
         setParameter(_ps,1, getParameter(UserProfileDataNames.USERID,1),Types.CHAR);
         // The attribute name is the first value of the ATTRIBUTE_NAME parameter and fills the
         // second placeholder.
         setParameter(_ps,2, getParameter(UserProfileDataNames.ATTRIBUTE_NAME,1),Types.CHAR);
      
         _rs = _ps.executeQuery();
         populateResponse(_response, _rs);
      }
      catch (DataServiceException daEx)
      {
         LOG.ERROR(config, "GetSpecifedUserAttribute:processSQL caught " + daEx.toString());
         throw daEx;
      }
   }
	
}
