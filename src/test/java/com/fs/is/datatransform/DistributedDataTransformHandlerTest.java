/*
 * Tests "DistributedDataTransform" of infrastructure.xml with the TPAOMNI verb. When the request
 * names hosts, the input and map are fetched over FTP into a local working directory, transformed,
 * and the output is sent back. With no host named, the files are read from the caller's
 * directories and the output stays in the working directory. The FTP host is started through
 * FileTransferProcessorTest. The map takes field 3 and then field 1, so "7,Smith,John" becomes
 * "John,7".
 */
package com.fs.is.datatransform;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.ftp.FileTransferProcessorTest;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DistributedDataTransformHandlerTest
{
	@Test
	void fetchesInputAndMapOverFtpTransformsThemAndSendsTheOutputBack() throws Throwable
	{
		Path remote = Files.createTempDirectory( "ddts-remote" ), local = Files.createTempDirectory( "ddts-local" );
		Files.write( remote.resolve( "in.csv" ), "7,Smith,John\n8,Doe,Jane\n".getBytes() );
		Files.write( remote.resolve( "map.txt" ), "first=3\nid=1\n".getBytes() );
		String host = FileTransferProcessorTest.startFtpHost( remote );
		try
		{
			// Three rewrites are made: the ${hostname} placeholder becomes this machine's name,
			// the ddts_localhost_ prefix becomes one keyed by the FTP host's address, and the
			// working directory target/ becomes a temp directory.
			TestConfig.register( "infrastructure.xml", "${hostname}", InetAddress.getLocalHost().getHostName(),
				"ddts_localhost_", "ddts_" + host + "_", "localdirectory=\"target/\"", "localdirectory=\"" + local + "/\"" );
			DistributedDataTransformRequest req = new DistributedDataTransformRequest();
			req.setInputFileName( "in.csv" );
			req.setInputFileDirectory( "/" );
			req.setInputFileHost( host );
			req.setMapFileName( "map.txt" );
			req.setMapFileDirectory( "/" );
			req.setMapFileHost( host );
			req.setOutputFileName( "out.csv" );
			req.setOutputFileDirectory( "/" );
			req.setOutputFileHost( host );
			ddts( req );
			assertEquals( "John,7\nJane,8\n", new String( Files.readAllBytes( remote.resolve( "out.csv" ) ) ) );
			// After a successful round trip the working directory is empty, so the fetched and
			// produced files are removed.
			assertArrayEquals( new String[0], local.toFile().list() );

			// an output the host refuses stays here, and the caller hears of it
			req.setOutputFileDirectory( "/nosuch/" );
			// The host refuses a directory that does not exist. The call fails, and the output is
			// kept in the working directory.
			assertThrows( TransformException.class, () -> ddts( req ) );
			assertEquals( "John,7\nJane,8\n", new String( Files.readAllBytes( local.resolve( "out.csv" ) ) ) );
			// so does an input the host lacks
			req.setInputFileName( "missing.csv" );
			assertThrows( TransformException.class, () -> ddts( req ) );
		}
		finally
		{
			// Stops the server that startFtpHost left in the shared static field.
			FileTransferProcessorTest.server.stop();
			TestConfig.reset( "infrastructure.xml" );
		}
	}

	@Test
	void keepsTheCallersOwnFilesWhenNoHostIsNamed() throws Throwable
	{
		Path mine = Files.createTempDirectory( "ddts-mine" ), local = Files.createTempDirectory( "ddts-local" );
		Files.write( mine.resolve( "in.csv" ), "7,Smith,John\n".getBytes() );
		Files.write( mine.resolve( "map.txt" ), "first=3\nid=1\n".getBytes() );
		try
		{
			TestConfig.register( "infrastructure.xml", "localdirectory=\"target/\"", "localdirectory=\"" + local + "/\"" );
			DistributedDataTransformRequest req = new DistributedDataTransformRequest();
			req.setInputFileName( "in.csv" );
			req.setInputFileDirectory( mine + "/" );
			req.setMapFileName( "map.txt" );
			req.setMapFileDirectory( mine + "/" );
			req.setOutputFileName( "out.csv" );
			ddts( req );
			assertEquals( "John,7\n", new String( Files.readAllBytes( local.resolve( "out.csv" ) ) ) );
			// The caller's own input and map files stay where they were after the transform.
			assertTrue( Files.exists( mine.resolve( "in.csv" ) ) && Files.exists( mine.resolve( "map.txt" ) ) );

			// a transform that fails reaches the caller
			req.setInputFileName( "missing.csv" );
			assertThrows( TransformException.class, () -> ddts( req ) );
		}
		finally
		{
			TestConfig.reset( "infrastructure.xml" );
		}
	}

	static Command ddts( DistributedDataTransformRequest req ) throws Throwable
	{
		return TestConfig.process( "infrastructure.xml", "DistributedDataTransform", "TPAOMNI", req );
	}
}
