package com.fs.is.log;

import com.fs.is.Logging.LogToConsole;

/**
 * The infrastructure log: one timestamped line per call, naming the level and the config file
 * of the caller.
 */
public class LOG
{
	public static void DEBUG( String configFile, String message )
	{
		write( "DEBUG", configFile, message );
	}

	public static void WARNING( String configFile, String message )
	{
		write( "WARNING", configFile, message );
	}

	public static void ERROR( String configFile, String message )
	{
		write( "ERROR", configFile, message );
	}

	private static void write( String level, String configFile, String message )
	{
		new LogToConsole().log( level + " " + configFile, message );
	}
}
