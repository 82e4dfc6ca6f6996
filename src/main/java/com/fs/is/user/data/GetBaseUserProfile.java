/*
 * Data processor that reads one user's core registration columns (names, e-mail address and
 * security phrase with its answer) by user id and copies the result rows into the response. The
 * connection is set to read-only with auto-commit at read-committed isolation before the query
 * runs.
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
* Retrieves User base profile information.
**/
public class GetBaseUserProfile extends DataProcessor {

  public GetBaseUserProfile() {
    super();
  }

  protected String getSQLScript() {
    return "SELECT FIRST_NAME, LAST_NAME, MIDDLE_INITIAL, EMAIL_ADDRESS, PASSWORD_PHRASE, PASSWORD_PHRASE_ANSWER FROM gsul.REGISTRATION_INFO WHERE USER_ID = ?";
   }

   protected final void processSQL()
      throws SQLException, DataServiceException
   {
      try
      {
          boolean bAutoCommit = true;
          boolean bReadOnly = true;

          _ps = _con.prepareStatement(getSQLScript());
          // Zero means no row limit.
          _ps.setMaxRows(0);
          setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);
          // The USER_ID parameter fills the only placeholder; no rows are returned when no
          // registration exists.
          setParameter(_ps,1, getParameter(UserProfileDataNames.USERID,1),Types.CHAR);
          _rs = _ps.executeQuery();

          populateResponse(_response, _rs);
      }
      catch (DataServiceException daEx)
      {
         LOG.ERROR("sullogon.xml", "GetUserFeatures:processSQL caught " + daEx.toString());
         throw daEx;
      }
   }

   /**
    * Builds a DataServiceException whose message is the class name followed by the reason.
    */
   private void processException(String sReason)
      throws DataServiceException
   {
      String sErr = this.getClass().getName() + sReason;
      throw new DataServiceException(sErr);
   }
}
