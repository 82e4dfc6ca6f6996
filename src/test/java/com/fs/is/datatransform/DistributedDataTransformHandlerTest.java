package com.fs.is.datatransform;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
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
			Command cmd = new Command();
			cmd.setConfig( "infrastructure.xml" );
			cmd.setTarget( "DistributedDataTransform" );
			cmd.setVerb( "TPAOMNI" );
			cmd.setRequest( req );
			new ServiceClient().processCommand( cmd );
			assertEquals( "John,7\nJane,8\n", new String( Files.readAllBytes( remote.resolve( "out.csv" ) ) ) );
			assertArrayEquals( new String[0], local.toFile().list() );
		}
		finally
		{
			FileTransferProcessorTest.server.stop();
			TestConfig.reset( "infrastructure.xml" );
		}
	}
}
