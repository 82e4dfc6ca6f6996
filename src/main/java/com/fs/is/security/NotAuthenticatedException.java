/*
 * Signals that no authenticated user could be established, for example when NoWebSecurity finds no
 * sm_user id. The constructors forward to BaseException.
 */
package com.fs.is.security;

import com.fs.is.Exceptions.BaseException;

public class NotAuthenticatedException extends BaseException
{
	/**
	 * Constructor
	 */
	public NotAuthenticatedException()
	{
		super();
	}

	/**
	 * Constructor
	 * @param exception
	 */
	public NotAuthenticatedException(Exception exception)
	{
		super(exception);
	}

	/**
	 * Constructor
	 * @param sReason
	 */
	public NotAuthenticatedException(String sReason)
	{
		super(sReason);
	}
}
