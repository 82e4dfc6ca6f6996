/*
 * A DataServiceException carrying only the message handed to its constructor.
 */
package com.fs.is.ids.exceptions;

public class UnsupportedType extends DataServiceException 
{
	public UnsupportedType(String s) {
		super( s ) ;
	}
}
