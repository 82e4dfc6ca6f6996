package com.fs.is.message;

import com.fs.is.Exceptions.BaseException;

/**
 * A message that cannot be sent, received or built.
 */
public class MessageException extends BaseException
{
	public MessageException( String s )
	{
		super( s );
	}
}
