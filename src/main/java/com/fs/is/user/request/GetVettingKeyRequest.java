package com.fs.is.user.request;

import java.io.Serializable;

/**
 * Serializable holder for the user id. The id is not checked here, and null is allowed.
 */
public class GetVettingKeyRequest implements Serializable
    {
	private String UserID;

					/**
				* Sets the User ID.
				* @param UserID the User ID to set
   		*/
		public void setUserID(String UserID)
   		{
			this.UserID = UserID;
		}

				/**
				* Retrieves the User ID.
				* @return the UserID
		*/
		public String getUserID()
   		{
			return UserID;
		}

}
