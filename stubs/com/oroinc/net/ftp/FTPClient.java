/*
 * Stand-in for the FTP client of the com.oroinc.net.ftp library: the members the project calls,
 * handed on to the commons-net FTPClient. Its exceptions come out as the com.oroinc ones. Like
 * the original, connect(host) reaches the standard FTP port (21) of the host.
 */
package com.oroinc.net.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.oroinc.io.CopyStreamException;

public class FTPClient
{
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	private interface Call<T>
	{
		T run() throws IOException;
	}

	private static <T> T call( Call<T> call ) throws IOException
	{
		try
		{
			return call.run();
		}
		catch ( org.apache.commons.net.ftp.FTPConnectionClosedException e )
		{
			throw new FTPConnectionClosedException( e.getMessage() );
		}
		catch ( org.apache.commons.net.io.CopyStreamException e )
		{
			throw new CopyStreamException( e.getMessage(), e.getTotalBytesTransferred(), e.getIOException() );
		}
	}

	public void connect( String host ) throws IOException
	{
		call( () -> { ftp.connect( host ); return null; } );
	}

	public int getReplyCode()
	{
		return ftp.getReplyCode();
	}

	public boolean login( String username, String password ) throws IOException
	{
		return call( () -> ftp.login( username, password ) );
	}

	public boolean changeWorkingDirectory( String pathname ) throws IOException
	{
		return call( () -> ftp.changeWorkingDirectory( pathname ) );
	}

	public boolean setFileType( int fileType ) throws IOException
	{
		return call( () -> ftp.setFileType( fileType ) );
	}

	public boolean storeFile( String remote, InputStream local ) throws IOException
	{
		return call( () -> ftp.storeFile( remote, local ) );
	}

	public boolean retrieveFile( String remote, OutputStream local ) throws IOException
	{
		return call( () -> ftp.retrieveFile( remote, local ) );
	}

	public boolean isConnected()
	{
		return ftp.isConnected();
	}

	public boolean logout() throws IOException
	{
		return call( () -> ftp.logout() );
	}

	public void disconnect() throws IOException
	{
		ftp.disconnect();
	}
}
