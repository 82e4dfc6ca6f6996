/*
 * Exception for vetting key lookups; wrapping an Exception keeps only its string form, and a null
 * cause becomes "null".
 */
package com.fs.is.user.exceptions;

import com.fs.is.Exceptions.BaseException;

public class GetVettingKeyException  extends BaseException
{


public GetVettingKeyException()
{
	super();
}
/**
 * Constructor for GetVettingKeyException *
 * @param Ex
 */
public GetVettingKeyException(Exception Ex)
{
	super("" + Ex);
}
public GetVettingKeyException(String sMsg)
{
	super(sMsg);
}
}
