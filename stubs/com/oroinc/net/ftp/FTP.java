/*
 * Stand-in for the FTP constants of the com.oroinc.net.ftp library, handing on to commons-net.
 */
package com.oroinc.net.ftp;

public class FTP
{
	public static final int BINARY_FILE_TYPE = org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE;
}
