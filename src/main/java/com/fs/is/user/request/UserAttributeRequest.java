package com.fs.is.user.request;

import com.fs.is.cmd.Request;

import java.util.HashMap;

/**
 * Holds arbitrary attribute pairs. Keys and values are plain Objects, and HashMap accepts null for
 * both.
 */
public class UserAttributeRequest extends Request {
    private HashMap mUserAttributes = null;

    /**
    * Constructor for UserAttributeRequest.
    */
    public UserAttributeRequest() {
        mUserAttributes = new HashMap();
    }


    /**
    * This method retrieves the object values of a HashMap.
    * @param sIn  The key of the object values in the HashMap
    * @return The object value for the corresponding key
    */
    public Object getAttribute(Object sIn) {
      return mUserAttributes.get(sIn);
    }

    /**
    * This method sets the object value in a HashMap.
    * @param  key  The key of the object
    * @param value The value to be set
    */
    public void setAttribute(Object key, Object value) {
        mUserAttributes.put(key, value);
    }

    /**
    * This method retrieves the number of Attribute names.
    * @return count The number of Attribute names
    */
    public int getAttributeSize()
    {
        // Each distinct key counts once. Setting the same key again replaces its value.
        return mUserAttributes.size();
    }

    /**
    * This method retrieves the user attributes.
    * @return mUserAttributes
    */
    public HashMap getAttributes() {
        // This returns the map itself, so changes made through it change this request.
        return mUserAttributes;
    }
}
