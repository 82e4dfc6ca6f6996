/*
 * Serializable holder pairing an association name with a request attribute of any serializable
 * type; both start as empty strings, so the getters return "" rather than null until a setter
 * replaces them.
 */
package com.fs.is.security;

import java.io.Serializable;

public class AssociationRequest implements Serializable
{

    private Serializable oRequestAttribute;
    private String sAssociation;


    /**
     * Default constructor
     */
    public AssociationRequest ()
    {
        oRequestAttribute = "";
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

    public Serializable getRequestAttribute()
    {

        return oRequestAttribute;
    }

    public void setRequestAttribute(Serializable inRequestAttribute)
    {
        oRequestAttribute = inRequestAttribute;
    }

}
