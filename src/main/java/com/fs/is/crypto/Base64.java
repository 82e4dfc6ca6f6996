package com.fs.is.crypto;

/**
 * Base64 text of the cipher's output, handed on to the JDK's codec.
 */
public class Base64
{
	public static String encode( byte[] values )
	{
		return java.util.Base64.getEncoder().encodeToString( values );
	}

	public static byte[] decode( byte[] values )
	{
		return java.util.Base64.getDecoder().decode( values );
	}
}
