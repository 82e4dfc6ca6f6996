/*
 * Exception type whose three constructors just hand their argument, if any, to the matching
 * BaseException constructor.
 */
package com.fs.is.Exceptions;

/**
 * <p>Title: ServiceException</p>
 *
 */

public class ServiceException extends BaseException
{

	public ServiceException()
	{
		super();
	}

	public ServiceException(Exception ex)
	{
		super(ex);
	}
	public ServiceException(String s)
	{
		super(s);
	}
}
