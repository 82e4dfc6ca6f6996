package com.fs.is.tags.handler;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The errors of a form, one message per field.
 */
public class ErrorResponse implements Serializable
{
	private Hashtable errors = new Hashtable();

	public void setError( String field, String message )
	{
		errors.put( field, message );
	}
}
