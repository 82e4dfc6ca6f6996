/*
 * Tests that ServiceClient.processCommand routes a Command by its config file, target and verb to
 * a processor, and that every kind of failure is thrown to the caller. Three routes are covered: a
 * section's own processor, a service class that dispatches on target and verb, and HTTP to a
 * servlet on a Jetty server. Routes that log are checked by finding a unique request string in the
 * shared file target/is.log. The nested IService classes fail in two different ways: one puts an
 * exception on the command, the other throws.
 */
package com.fs.is.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.TestConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class ServiceClientTest
{
	/**
	 * Fails without throwing: it puts an IllegalStateException on the command it returns.
	 */
	public static class SetsException implements IService
	{
		public Command processCommand( Command cmd )
		{
			cmd.setException( new IllegalStateException( "refused" ) );
			return cmd;
		}
	}

	/**
	 * Fails by throwing an Error, not an Exception, out of processCommand.
	 */
	public static class ThrowsError implements IService
	{
		public Command processCommand( Command cmd )
		{
			throw new AssertionError( "broken processor" );
		}
	}

	static Command command( String config, String target, String verb, String request )
	{
		Command cmd = new Command();
		cmd.setConfig( config );
		cmd.setTarget( target );
		cmd.setVerb( verb );
		cmd.setRequest( request );
		return cmd;
	}

	static void assertLogged( String request ) throws Exception
	{
		// Reads the whole log on every call. Callers put System.nanoTime into their requests, so a
		// line left by an earlier test or run is unlikely to match.
		assertTrue( new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ).contains( request ) );
	}

	@Test
	void targetRunsTheProcessorOfItsSectionWhichLogsTheRequest() throws Throwable
	{
		String request = "by target " + System.nanoTime();
		Command rtn = new ServiceClient().processCommand( command( "infrastructure.xml", "Log", "log", request ) );
		assertEquals( request, rtn.getRequest() );
		assertLogged( request );
	}

	@Test
	void serviceClassRoutesOnByTargetAndVerb() throws Throwable
	{
		String request = "by verb " + System.nanoTime();
		new ServiceClient().processCommand( command( "infrastructure.xml", "Services", "log", request ) );
		assertLogged( request );
	}

	@Test
	void httpRouteIsAnsweredByTheServletOfTheServer() throws Throwable
	{
		org.eclipse.jetty.server.Server jetty = weblogic.Server.startWebApp( 0 );
		try
		{
			int port = jetty.getURI().getPort();
			// startWebApp(0) binds whatever port is free, so the configured address localhost:7001
			// is rewritten to that port before the call.
			TestConfig.register( "infrastructure.xml", "localhost:7001", "localhost:" + port );
			String request = "over http " + System.nanoTime();
			Command rtn = new ServiceClient().processCommand( command( "infrastructure.xml", "Remote", "log", request ) );
			assertEquals( request, rtn.getRequest() );
			assertLogged( request );
			// a verb the server does not know: its failure comes back in the answer
			Throwable failed = assertThrows( ServiceException.class, () -> new ServiceClient().processCommand( command( "infrastructure.xml", "Remote", "nosuchverb", request ) ) );
			assertTrue( failed.getMessage().contains( "CommandHandlerServlet" ), failed.getMessage() );
		}
		finally
		{
			// The config is reset before Jetty stops, so later tests see the original addresses
			// even when an assertion above failed.
			TestConfig.reset( "infrastructure.xml" );
			jetty.stop();
		}
	}

	@Test
	void failuresReachTheCaller()
	{
		ServiceClient client = new ServiceClient();
		// An unknown target and a config file that does not exist both surface as
		// ServiceException.
		assertThrows( ServiceException.class, () -> client.processCommand( command( "infrastructure.xml", "NoSuchTarget", "log", "x" ) ) );
		assertThrows( ServiceException.class, () -> client.processCommand( command( "missing.xml", "Log", "log", "x" ) ) );
		// An exception set on the command is rethrown as its own type and keeps its message.
		Throwable set = assertThrows( IllegalStateException.class, () -> client.processCommand( command( "coretest.xml", "Fails", "exception", "x" ) ) );
		assertEquals( "refused", set.getMessage() );
		// Only an Exception whose message contains the Error's text is required here, not any
		// particular type.
		Throwable error = assertThrows( Exception.class, () -> client.processCommand( command( "coretest.xml", "Fails", "error", "x" ) ) );
		assertTrue( error.getMessage().contains( "broken processor" ), error.toString() );
	}
}
