package com.fs.is.security;

import java.io.Serializable;

/**
 * Holds one serializable result object, which stays null until setResults is called.
 */
public class AssociationResults implements Serializable{
	private Serializable obj = null;

	/**
	 * Default Constructor
	 */
	public AssociationResults(){
	}

	/**
	 *  Returns Any object retrieved from some directory or any service...
	 */

	public Serializable getResults(){
	    return obj;
	}

	/**
	 *  Sets object retrieved from anything ie db,ldap,etc.
	 */

	public void setResults(Serializable inO) {

        // Stores the reference as given; a null input puts the holder back in its initial state.
        obj = inO;

	}
}
