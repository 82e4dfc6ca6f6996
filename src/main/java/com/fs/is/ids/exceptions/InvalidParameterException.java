/*
 * A DataServiceException carrying only the message handed to its constructor.
 */
package com.fs.is.ids.exceptions;

public class InvalidParameterException extends DataServiceException 
{
	public InvalidParameterException(String s) {
		super( s ) ;
	}
}
