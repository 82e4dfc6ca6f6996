/*
 * Deletes one USER_FEATURE row for each feature name given for a user. It prepares and runs the
 * DELETE once per name and adds the rows each run removes into the response's row count.
 */
package com.fs.is.user.data;

import com.fs.is.ids.DataProcessor;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;
import com.fs.is.user.UserProfileDataNames;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
* Removes features of a User: one row per name of the featuresToRemove parameter (String[]).
**/
public class UnregisterFeatures extends DataProcessor {

  public UnregisterFeatures() {
    super();
  }

  protected String getSQLScript() {
    return "DELETE FROM gsul.USER_FEATURE WHERE USER_ID = ? AND FEATURE_NAME = ?";
  }

   protected void processSQL()
      throws SQLException, DataServiceException
   {
      try
      {
         boolean bAutoCommit = true;
         boolean bReadOnly = true;

         setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);

         Object userid = getParameter(UserProfileDataNames.USERID,1);
         // A null array skips the loop, so the row count reported is zero.
         String[] features = (String[])getParameter("featuresToRemove",1);
         int rowCount = 0;
         for (int i = 0; features != null && i < features.length; i++)
         {
            _ps = _con.prepareStatement(getSQLScript());
            setParameter(_ps,1, userid, Types.VARCHAR);
            setParameter(_ps,2, features[i], Types.VARCHAR);
            // A name with no matching row adds zero; for example, {"A","B"} with only A stored
            // gives a count of 1.
            rowCount += _ps.executeUpdate();
            _ps.close();
         }
         _response.setRowCount(rowCount);
      }
      catch (DataServiceException daEx)
      {
         // Only a DataServiceException is logged here before it is rethrown; an SQLException
         // propagates without a log line.
         LOG.ERROR(config, "UnregisterFeatures:processSQL caught " + daEx.toString());
         throw daEx;
      }
   }
}
