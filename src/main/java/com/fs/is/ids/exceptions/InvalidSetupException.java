/*
 * A ServiceException carrying only the message handed to its constructor.
 */
package com.fs.is.ids.exceptions;

import com.fs.is.Exceptions.ServiceException;

public class InvalidSetupException extends ServiceException 
{
	public InvalidSetupException(String s) {
		super( s ) ;
	}
}
