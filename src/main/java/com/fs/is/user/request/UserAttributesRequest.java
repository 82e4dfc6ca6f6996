package com.fs.is.user.request;

import com.fs.is.cmd.Request;

/**
 * Carries only the user id for an attribute lookup. Null is not rejected.
 */
public class UserAttributesRequest extends Request {

    private String userid;

    /**
    * Sets the User ID.
    * @param userid The User ID to set
    */
    public void setUserID(String userid) {
        this.userid = userid;
    }

    /**
    * Retrieves the User ID.
    * @return the User ID
    */
    public String getUserID() {
        return userid;
    }
}
