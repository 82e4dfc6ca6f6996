/*
 * Query processor that builds the SQL text to read a user's vetting key by user id. The id is
 * written into the statement as a quoted literal rather than bound as a parameter.
 */
package com.fs.is.user.data;

import com.fs.is.ids.SimpleQueryProcessor;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;
import com.fs.is.user.UserProfileDataNames;

/**
 * Retrieves the user's vetting key.
 */    

public class GetVettingKey extends SimpleQueryProcessor  {
	
	  protected String getSQLScript() throws DataServiceException
      {
           String sConfigFileName = null, sqlReturnString=null;
           try
          {
           	// The configuration name is kept only so both error handlers can log under it.
           	sConfigFileName = (String) command.getConfig();	
           	String userid = (String)getParameter(UserProfileDataNames.USERID,1);
           	StringBuffer sqlStatement = new StringBuffer();
           	sqlStatement.append("SELECT GSUL.VETTING_USER.KEY AS KEY FROM GSUL.VETTING_USER WHERE ((GSUL.VETTING_USER.USER_ID = '");
           	// escape quotes so the user id stays inside the string literal
           	sqlStatement.append(userid == null ? null : userid.replace("'", "''"));
           	// Closes the literal and the condition. Example: the id O'Neil ends up in the
           	// statement as 'O''Neil'.
           	sqlStatement.append("' ))");
           	sqlReturnString = sqlStatement.toString();
          }
          catch (DataServiceException daEx)
          {
             LOG.ERROR(sConfigFileName, "GetVettingKey:processSQL caught " + daEx.toString());
             throw daEx;
          } 
          catch (Throwable thEx)
          {
            LOG.ERROR(sConfigFileName, "GetVettingKey:processSQL caught " + thEx.toString());
            // Any other error is rethrown as a DataServiceException, so callers only see that
            // type.
            processException(":processCommand "+ thEx);
          }
          return sqlReturnString;
        
      }
      
   private void processException(String sReason)
      throws DataServiceException
   {
      String sErr = this.getClass().getName() + sReason;
      throw new DataServiceException(sErr);
   }

}
