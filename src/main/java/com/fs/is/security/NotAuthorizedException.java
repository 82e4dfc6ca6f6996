/*
 * Authorization-failure exception whose three constructors pass nothing, a cause or a reason
 * message straight to BaseException.
 */
package com.fs.is.security;

import com.fs.is.Exceptions.BaseException;

public class NotAuthorizedException extends BaseException
{
	/**
	 * Constructor
	 */
	public NotAuthorizedException()
	{
		super();
	}

	/**
	 * Constructor
	 * @param exception
	 */
	public NotAuthorizedException(Exception exception)
	{
		super(exception);
	}

	/**
	 * Constructor
	 * @param sReason
	 */
	public NotAuthorizedException(String sReason)
	{
		super(sReason);
	}
}
