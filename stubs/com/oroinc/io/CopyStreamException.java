/*
 * Stand-in for the com.oroinc.io exception thrown when a file copy over FTP breaks off.
 */
package com.oroinc.io;

import java.io.IOException;

public class CopyStreamException extends IOException
{
	private final long totalBytesTransferred;

	public CopyStreamException( String message, long totalBytesTransferred, IOException exception )
	{
		super( message, exception );
		this.totalBytesTransferred = totalBytesTransferred;
	}

	public long getTotalBytesTransferred()
	{
		return totalBytesTransferred;
	}

	public IOException getIOException()
	{
		return (IOException) getCause();
	}
}
