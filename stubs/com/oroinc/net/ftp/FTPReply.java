/*
 * Stand-in for the FTP reply codes of the com.oroinc.net.ftp library, handing on to commons-net.
 */
package com.oroinc.net.ftp;

public final class FTPReply
{
	public static boolean isPositiveCompletion( int reply )
	{
		return org.apache.commons.net.ftp.FTPReply.isPositiveCompletion( reply );
	}
}
