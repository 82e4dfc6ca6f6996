/*
 * Stand-in for the com.oroinc.net.ftp exception thrown when the server closes the connection.
 */
package com.oroinc.net.ftp;

import java.io.IOException;

public class FTPConnectionClosedException extends IOException
{
	public FTPConnectionClosedException( String message )
	{
		super( message );
	}
}
