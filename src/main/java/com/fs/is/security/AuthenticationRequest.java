/*
 * Serializable carrier for a user id and password, both starting as empty strings so the getters
 * return null only if a setter was given null.
 */
package com.fs.is.security;

import java.io.Serializable;

public class AuthenticationRequest implements Serializable
{

    private String sUserId;
    private String sPW;


    /**
     * Default constructor
     */
    public AuthenticationRequest ()
    {
        sUserId = "";
        sPW = "";
    }


    public String getUserId()
    {
        return sUserId;
    }

    public String getPW()
    {
        return sPW;
    }

    public void setUserId(String inUserId)
    {
        sUserId = inUserId;
    }

    public void setPW(String inPW)
    {
        sPW = inPW;
    }

}
