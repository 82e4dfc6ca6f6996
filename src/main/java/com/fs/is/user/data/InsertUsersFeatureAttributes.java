/*
 * Data processor that inserts one attribute row per parameter entry for a user, taking the user id
 * and all name/value pairs from the first parameter map. It adds up the inserted row counts into
 * the response.
 */
package com.fs.is.user.data;

import com.fs.is.ids.DataProcessor;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;
import com.fs.is.user.UserProfileDataNames;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* Saves Attribute for User..
**/
public class InsertUsersFeatureAttributes extends DataProcessor {
  
  public InsertUsersFeatureAttributes() {
    super();
  }

  protected String getSQLScript() {
    return "INSERT INTO gsul.user_attribute ( USERID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE )" +
             "VALUES (?, ?, ?)";
  }
		 
   protected void processSQL()
      throws SQLException, DataServiceException
   {
      try
      {
         boolean bAutoCommit = true;
         boolean bReadOnly = true;
      	
         setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);
      	
         // Only the first parameter set is used; any further sets are ignored.
         Map map = getParameters()[0];
         Set keys = map.keySet();
         int rowCount = 0;
         // removed before the iterator is made, so the id is not saved as an attribute
         String userid = (String)map.remove(UserProfileDataNames.USERID);
         String sqlScript = getSQLScript();
         // The key set is a live view of the map, so removing the user id above keeps it out of
         // the loop.
         Iterator iter = keys.iterator();
         // one row per other parameter entry of the first parameter set
         while (iter.hasNext())
        	{
        		String attrName = (String)iter.next();
        		// Each value is cast to String, so the map's values must be Strings or null.
        		String value = (String)map.get(attrName);
        		// The statement from the previous row is closed before a new one is prepared for
        		// this row.
        		if (_ps != null) _ps.close();
        		_ps = _con.prepareStatement(sqlScript);
        	    setParameter(_ps,1, userid, Types.VARCHAR);
              setParameter(_ps,2, attrName, Types.VARCHAR);
              setParameter(_ps,3, value, Types.VARCHAR);
        	    
        	    // Example: {USER_ID=u1, color=red, size=""} inserts (u1,color,red) and
        	    // (u1,size,"") and records a count of 2; the row order follows the map's iteration
        	    // order.
        	    rowCount += _ps.executeUpdate();	
        	   } 
        	   _response.setRowCount(rowCount);	
      }
      catch (DataServiceException daEx)
      {
         LOG.ERROR("registration.xml", "InsertUsersFeatureAttributes:processSQL caught " + daEx.toString());
         throw daEx;
      }
   }
}
