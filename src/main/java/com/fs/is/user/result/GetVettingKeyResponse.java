package com.fs.is.user.result;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable holder for a list of keys. The Vector passed in is kept as is.
 */
public class GetVettingKeyResponse implements Serializable
    {

	private Vector Key;

				/**
			    * Sets The Vetting Key.
			    * @param Key Vetting Key to set
   		*/
		public void setKey(Vector Key)
   		{
			this.Key = Key;
		}

				/**
				* Retrieves The Vetting Key.
				* @return the Vetting Key
		*/
		public Vector getKey()
   		{
			return Key;
		}
}
