/*
 * Serializable parameters for a general directory query: an association name, request attribute
 * values, and the attribute names to return.
 */
package com.fs.is.security;

import java.io.Serializable;

/**
 * Use for general ldap queries
 */
public class GenLdapQueryRequest implements Serializable
{
    private String[] sRequestAttribute;
    private String sAssociation;
    private String[] sRtnAttrs;

    /**
     * Default constructor
     */
    public GenLdapQueryRequest ()
    {
        // Request attributes start as null and the return attributes are never set here, so both
        // getters return null until their setters run; only the association starts as an empty
        // string.
        sRequestAttribute = null;
        sAssociation = "";
    }


    public String getAssociation()
    {
        return sAssociation;
    }

    public void setAssociation(String inAssociation)
    {
        sAssociation = inAssociation ;
    }

    public void setRtnAttributes(String[] inRtnAttrs)
    {
        sRtnAttrs = inRtnAttrs;
    }
    
    public String[] getRtnAttributes()
    {
        return sRtnAttrs;
    }    

    public void setRequestAttribute(String[] inRequestAttribute)
    {
        sRequestAttribute = inRequestAttribute;
    }

    public String[] getRequestAttribute()
    {
        return sRequestAttribute;
    }

}
