package com.fs.is.security;

import java.io.Serializable;

import javax.naming.NamingEnumeration;

/**
 * Wraps a NamingEnumeration of directory results, which stays null until setResults is called.
 */
public class GenLdapQueryResults implements Serializable
{
    private NamingEnumeration nameEnum;

   /*
    *  Default constructor
    */
    public GenLdapQueryResults(){
        nameEnum = null;
    }

    /*
    * Returns
    * <BR>A grouping of named objects
    *  as a NamingEnumeration.
   */
    public NamingEnumeration getResults()
    {
        return nameEnum;
    }

    /*
    * @param inNameEnum - A grouping of named objects as a NamingEnumeration.
    */
    public void setResults(NamingEnumeration inNameEnum)
    {
        nameEnum = inNameEnum;
    }
}
