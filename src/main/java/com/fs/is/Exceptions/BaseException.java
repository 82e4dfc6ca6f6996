package com.fs.is.Exceptions;

/**
 * <p>BaseException. This is a base exception class that is
 * derived from Exception.
 * This can be used in the product to implement specific exceptions.</p>
 */

public class BaseException extends Exception
{
	private String sErrorString = null;

	public BaseException()
	{
		super();
		sErrorString = "Unknown";
	}

	public BaseException(Exception ex)
	{
		super("" + ex);
		sErrorString = "" + ex;
	}
	public BaseException(String s)
	{
		super(s);
		sErrorString = s;
	}

	protected void setErrorString(String s)
	{
		sErrorString = s;
	}

	public String getErrorString()
	{
		return sErrorString;
	}

}
