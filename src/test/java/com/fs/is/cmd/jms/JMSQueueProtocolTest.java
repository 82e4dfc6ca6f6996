/*
 * Tests the "Queued" target of infrastructure.xml, which sends a command through an in-VM ActiveMQ
 * broker to the servlet that the message names on a Jetty server. Both servers start once for the
 * whole class. Each test rewrites the config to point at them, and the config is reset after each
 * test. The queued command is handled after processCommand returns, so success is found by polling
 * the log.
 */
package com.fs.is.cmd.jms;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMSQueueProtocolTest
{
	/**
	 * With create=false the vm transport connects to the broker that JMSServer.start creates,
	 * instead of starting an embedded broker of its own.
	 */
	static final String BROKER = "vm://queued?create=false";
	static BrokerService broker;
	static org.eclipse.jetty.server.Server jetty;

	@BeforeAll
	static void startServers() throws Exception
	{
		broker = weblogic.jms.JMSServer.start( BROKER );
		jetty = weblogic.Server.startWebApp( 0 );
	}

	@AfterAll
	static void stopServers() throws Exception
	{
		jetty.stop();
		// Jetty stops first, so the servlet no longer uses the broker when the broker goes down.
		broker.stop();
	}

	@AfterEach
	void reset()
	{
		TestConfig.reset( "infrastructure.xml" );
	}

	static Command queued( String request )
	{
		Command cmd = new Command();
		cmd.setConfig( "infrastructure.xml" );
		cmd.setTarget( "Queued" );
		cmd.setVerb( "log" );
		cmd.setRequest( request );
		return cmd;
	}

	@Test
	void queuedCommandReachesTheServletNamedInItsMessage() throws Throwable
	{
		// Two replacements are made: the configured TCP broker URL becomes the in-VM one, and port
		// 7001 becomes the port Jetty actually bound.
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", BROKER, "localhost:7001", "localhost:" + jetty.getURI().getPort() );
		String request = "queued " + System.nanoTime();
		new ServiceClient().processCommand( queued( request ) );
		boolean logged = false;
		// Tries up to 100 times, 100 ms apart, which is about ten seconds. The file may not exist
		// yet, so it is checked for before it is read.
		for ( int i = 0; i < 100 && !logged; i++, Thread.sleep( 100 ) )
			logged = Files.exists( Paths.get( "target/is.log" ) ) && new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ).contains( request );
		assertTrue( logged );
	}

	@Test
	void missingServletOrUnknownQueueFailsTheCall() throws Exception
	{
		// Renaming the jms_servlet_destination attribute takes the destination out of the config,
		// and the call fails.
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", BROKER, "jms_servlet_destination=", "servlet=" );
		assertThrows( ServiceException.class, () -> new ServiceClient().processCommand( queued( "x" ) ) );
		// Without the dynamicQueues/ prefix the queue name cannot be resolved, and the failure
		// text says the lookup failed.
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", BROKER, "dynamicQueues/ISServlet", "ISServlet" );
		Throwable failed = assertThrows( ServiceException.class, () -> new ServiceClient().processCommand( queued( "x" ) ) );
		assertTrue( failed.getMessage().contains( "Lookup failed" ), failed.getMessage() );
	}
}
