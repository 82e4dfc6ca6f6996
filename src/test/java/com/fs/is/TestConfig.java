package com.fs.is;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Shipped config files pointed at the servers a test started on free ports. */
public final class TestConfig
{
	/**
	 * Registers configurationfiles/name with each (text, replacement) pair applied, under name in
	 * ConfigurationFactory, so that every caller of that name reads the copy.
	 */
	public static void register( String name, String... pairs ) throws Exception
	{
		String xml = new String( Files.readAllBytes( Paths.get( "src/main/resources/configurationfiles", name ) ), "UTF-8" );
		for ( int i = 0; i < pairs.length; i += 2 )
			xml = xml.replace( pairs[i], pairs[i + 1] );
		File copy = File.createTempFile( "test-", "-" + name );
		copy.deleteOnExit();
		Files.write( copy.toPath(), xml.getBytes( "UTF-8" ) );
		ConfigurationFactory.getConfigurationEntries().put( name, new XMLConfiguration( copy.getPath() ) );
	}

	/** Sends a command through ServiceClient, as a caller of the services does. */
	public static Command process( String config, String target, String verb, Serializable request ) throws Throwable
	{
		Command cmd = new Command();
		cmd.setConfig( config );
		cmd.setTarget( target );
		cmd.setVerb( verb );
		cmd.setRequest( request );
		return new ServiceClient().processCommand( cmd );
	}

	public static void reset( String name )
	{
		ConfigurationFactory.getConfigurationEntries().remove( name );
	}
}
