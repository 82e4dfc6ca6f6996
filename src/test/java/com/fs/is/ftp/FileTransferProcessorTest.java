/*
 * Tests the FTP send and receive verbs of the "DataTransferProperties" section of example.xml
 * against an embedded FTP host on a loopback address. The host serves a temp "remote" directory.
 * example.xml is rewritten so that its host name is that address and its local directory is
 * another temp directory. The running server is kept in a public static field, so
 * DistributedDataTransformHandlerTest can start and stop it through startFtpHost. isOpen looks in
 * /proc to check that a transfer closed its local file.
 */
package com.fs.is.ftp;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ftphost.FtpHost;

public class FileTransferProcessorTest
{
	public static FtpServer server;
	static Path remote, local;

	/**
	 * Starts the FTP host stand-in at port 21, as the client needs, on the first free loopback
	 * address from 127.0.0.2 on (the server start may hold 127.0.0.1); returns that address.
	 */
	public static String startFtpHost( Path home ) throws Exception
	{
		for ( int i = 2; ; i++ )
		{
			try
			{
				server = FtpHost.start( "127.0.0." + i, home.toString() );
				return "127.0.0." + i;
			}
			catch ( Exception e )
			{
				if ( i == 20 )
					throw e;
			}
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		remote = Files.createTempDirectory( "ftp-remote" );
		local = Files.createTempDirectory( "ftp-local" );
		String address = startFtpHost( remote );
		// Replaces ${hostname} with this machine's name, the host name localhost with the chosen
		// loopback address, and the directory "target/" with the local temp directory.
		TestConfig.register( "example.xml", "${hostname}", InetAddress.getLocalHost().getHostName(),
			"hostname=\"localhost\"", "hostname=\"" + address + "\"", "\"target/\"", "\"" + local + "/\"" );
	}

	@AfterAll
	static void stop()
	{
		server.stop();
		TestConfig.reset( "example.xml" );
	}

	/** Whether this process still holds the file open. */
	static boolean isOpen( Path file ) throws Exception
	{
		// Descriptor links point at resolved paths, so the file is resolved to its real path
		// before comparing. /proc/self/fd exists only on Linux.
		Path real = file.toRealPath();
		try ( Stream<Path> fds = Files.list( Paths.get( "/proc/self/fd" ) ) )
		{
			return fds.anyMatch( fd -> {
				try
				{
					return Files.readSymbolicLink( fd ).equals( real );
				}
				catch ( Exception e )
				{
					// A descriptor that cannot be read as a link, or that closed between listing
					// and reading, counts as no match.
					return false;
				}
			} );
		}
	}

	static Command transfer( String verb, FileTransferRequest request ) throws Throwable
	{
		return TestConfig.process( "example.xml", "DataTransferProperties", verb, request );
	}

	@Test
	void sendPutsTheLocalFileOnTheFtpHostWithTheConfiguredDefaults() throws Throwable
	{
		Files.write( local.resolve( "report.txt" ), "sent data\n".getBytes() );
		// An empty request takes everything from the config. The defaults send report.txt and
		// store it as report-sent.txt.
		Command rtn = transfer( "ftpsendfile", new FileTransferRequest() );
		assertEquals( "File Transfer succeeded!", rtn.getResponse() );
		assertEquals( "sent data\n", new String( Files.readAllBytes( remote.resolve( "report-sent.txt" ) ) ) );
		assertFalse( isOpen( local.resolve( "report.txt" ) ) );
	}

	@Test
	void receiveFetchesTheRemoteFileIntoTheLocalDirectory() throws Throwable
	{
		// The bytes include 0, 255 and CR LF, which a text-mode transfer or a lossy conversion
		// would alter. The binary type must keep them exact.
		byte[] data = { 0, 1, 2, (byte) 255, '\r', '\n' };
		Files.write( remote.resolve( "data.bin" ), data );
		FileTransferRequest request = new FileTransferRequest();
		request.setFileTransferToReceive();
		request.setFileTransferTypeToBinary();
		request.setSourceFileName( "data.bin" );
		transfer( "ftpreceivefile", request );
		assertArrayEquals( data, Files.readAllBytes( local.resolve( "data.bin" ) ) );
		assertFalse( isOpen( local.resolve( "data.bin" ) ) );
	}

	@Test
	void failuresComeBackAsFileTransferException() throws Throwable
	{
		FileTransferRequest badLogin = new FileTransferRequest();
		badLogin.setFileTransferToReceive();
		// A wrong password fails at logon, before any file is asked for.
		badLogin.setSourcePassword( "wrong" );
		FileTransferException e = assertThrows( FileTransferException.class, () -> transfer( "ftpreceivefile", badLogin ) );
		assertTrue( e.getMessage().contains( "Could not logon" ), e.getMessage() );

		FileTransferRequest missing = new FileTransferRequest();
		missing.setFileTransferToReceive();
		missing.setSourceFileName( "missing.txt" );
		e = assertThrows( FileTransferException.class, () -> transfer( "ftpreceivefile", missing ) );
		assertTrue( e.getMessage().contains( "Could not retrieve file: missing.txt" ), e.getMessage() );

		FileTransferRequest notLocal = new FileTransferRequest();
		// A source host other than the local one makes the send refuse, because it is not logged
		// on to that source.
		notLocal.setSourceHost( "elsewhere.invalid" );
		e = assertThrows( FileTransferException.class, () -> transfer( "ftpsendfile", notLocal ) );
		assertTrue( e.getMessage().contains( "Must be logged on to Source" ), e.getMessage() );
	}
}
