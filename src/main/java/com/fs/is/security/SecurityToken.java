package com.fs.is.security;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SecurityToken
    implements Serializable
{
    private String sUserId = "";
    private String sFirstName = "";
    private String sLastName = "";
    private String  sEmail = "";
    private boolean bInternalPerson = false;
    private Vector vectorRoles  = null;

/**
 * Constructor
 * @param inUserId
 */
    public SecurityToken(String inUserId)
    {
        sUserId = inUserId;
        vectorRoles = new Vector(5);
    }

/**
 * Constructor
 */
    public SecurityToken()
    {
           vectorRoles = new Vector(5);
    }

/**
 * This method returns the UserId.
 * @return the user id
 */
    public String getUserId()
    {
        return sUserId;
    }

/**
 * This method sets the UserId
 * @param inUserId
 */
    public void setUserId(String inUserId)
    {
        sUserId = inUserId;
    }

/**
 * This method gets the first name.
 * @return the first name
 */
    public String getFirstName()
    {
        return sFirstName;
    }

/**
 * This method sets the first name.
 * @param inFirstName
 */
    public void setFirstName(String inFirstName)
    {
        sFirstName = inFirstName;
    }

/**
 * This method gets the last name.
 * @return the last name
 */
    public String getLastName()
    {
        return sLastName;
    }

/**
 * This method sets the last name.
 * @param inLastName
 */
    public void setLastName(String inLastName)
    {
        sLastName = inLastName;
    }

/**
 * This method gets the email address
 * @return the email address
 */
    public String getEmail()
    {
        return sEmail;
    }

/**
 * This method sets the email address.
 * @param inEmail
 */
    public void setEmail(String inEmail)
    {
        sEmail = inEmail;
    }

/**
 * This method sets the user as an internal person.
 */
    public void setInternalPerson()
    {
        bInternalPerson = true;
    }

/**
 * This method sets the user as NOT an internal
 * person or not as outside.
 */
    public void setNotInternalPerson()
    {
        bInternalPerson = false;
    }

/**
 * This method gets the indicator if the user
 * is an internal person or not.
 * @return true if the user is an internal person
 */
    public boolean isInternalPerson()
    {
        return bInternalPerson;
    }

    public Vector getRoles()
    {
        return vectorRoles;
    }

    public Enumeration getRoleElements()
    {
        return vectorRoles.elements();
    }

    public void setRoleElement(Object value)
    {
        vectorRoles.add(value);
    }

    public void setElements(Vector invector)
    {
        vectorRoles = invector;
    }

    public void removeRoleElements(String name)
    {
        vectorRoles.remove(name);
    }

    public void removeAllRoles()
    {
        vectorRoles.clear();
    }

}
