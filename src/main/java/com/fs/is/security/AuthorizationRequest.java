/*
 * Serializable input to AuthorizationService: the user id to look up and a directory name whose
 * value selects the search base, both starting as empty strings.
 */
package com.fs.is.security;

import java.io.Serializable;

public class AuthorizationRequest implements Serializable
{

    private String sUserId;
    private String sAuthDirName;

    public AuthorizationRequest ()
    {
        sUserId = "";
        sAuthDirName = "";
    }


    public String getUserId()
    {
        return sUserId;
    }

    public String getAuthDirName()
    {
        return sAuthDirName;
    }

    public void setUserId(String inUserId)
    {
        sUserId = inUserId;
    }

    public void setAuthDirName(String inAuthDirName)
    {
        sAuthDirName = inAuthDirName;
    }


}
