package com.fs.is.user.result;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable holder of one map per attribute record. The array passed in is kept, so later
 * changes to it show through the getter.
 */
public class UserAttributesResponse implements Serializable
    {

	private Map[] UserAttributes;

				/**
			    * Sets All The User's Attributes.
			    * @param UserAttributes Attributes for the UserID
 		*/
		public void setUserAttributes(Map[] UserAttributes)
   		{
			this.UserAttributes = UserAttributes;
		}

				/**
				* Retrieves All The User's Attributes.
				* @return UserAttributes
		*/
		public Map[] getUserAttributes()
   		{
			return UserAttributes;
		}
}
