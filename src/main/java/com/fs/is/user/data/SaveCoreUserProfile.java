/*
 * Data processor that updates a user's core registration columns, taking every value from the
 * first value of its named parameter.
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
* Saves User base profile information.
**/
public class SaveCoreUserProfile extends DataProcessor {

  public SaveCoreUserProfile() {
    super();
  }

  protected String getSQLScript() {
    // The user id is both set and matched with the same value, so the key itself never changes.
    // The update touches no rows when no registration row exists; nothing is inserted.
    return "update gsul.registration_info set user_id = ?, first_name = ?, last_name = ?, middle_initial = ?," +
           " email_address = ?, password_phrase = ?, password_phrase_answer = ?" + 
           " where user_id  = ?";
   	}

   protected void processSQL()
      throws SQLException, DataServiceException
   {
      try
      {
         boolean bAutoCommit = true;
         boolean bReadOnly = true;

         _ps = _con.prepareStatement(getSQLScript());
         setConParameters(_con, Connection.TRANSACTION_READ_COMMITTED, bReadOnly, bAutoCommit);
         
         // Placeholders 1 and 8 both take USER_ID, once for the SET list and once for the WHERE
         // clause.
         setParameter(_ps,1, getParameter(UserProfileDataNames.USERID,1),Types.VARCHAR);  
         setParameter(_ps,2, getParameter(UserProfileDataNames.FIRSTNAME,1),Types.VARCHAR);
      	setParameter(_ps,3, getParameter(UserProfileDataNames.LASTNAME,1),Types.VARCHAR);
      	setParameter(_ps,4, getParameter(UserProfileDataNames.MIDDLEI,1),Types.VARCHAR);
      	setParameter(_ps,5, getParameter(UserProfileDataNames.EMAIL,1),Types.VARCHAR);
      	setParameter(_ps,6, getParameter(UserProfileDataNames.SECURITYPHRASE,1),Types.VARCHAR);
         setParameter(_ps,7, getParameter(UserProfileDataNames.SECURITYANSWER,1),Types.VARCHAR);
      	setParameter(_ps,8, getParameter(UserProfileDataNames.USERID,1),Types.VARCHAR);
           
         // Records the number of rows changed, for example 1 for an existing user and 0 when the
         // user id has no row.
         int res = _ps.executeUpdate();
         _response.setRowCount(res);
      }
      catch (DataServiceException daEx)
      {
         LOG.ERROR("sullogon.xml", "SaveCoreUserProfile:processSQL caught " + daEx.toString());
         throw daEx;
      }
   }
}
