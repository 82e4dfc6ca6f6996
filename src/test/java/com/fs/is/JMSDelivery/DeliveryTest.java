/*
 * Starts a message broker inside the JVM and points copies of infrastructure.xml and
 * jmsreceiver.xml at it. It starts the receiver through ReceiverStartup and sends a command with
 * ServiceClient. The test checks that the receiving side ran the command by finding its request
 * text in target/is.log.
 */
package com.fs.is.JMSDelivery;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.common.T3ServicesDef;

class DeliveryTest
{
	/**
	 * With create=false, the vm URL joins the broker already running under that name instead of
	 * creating a new one.
	 */
	static final String BROKER = "vm://delivery?create=false";
	static BrokerService broker;

	@BeforeAll
	static void startBroker() throws Exception
	{
		broker = weblogic.jms.JMSServer.start( BROKER );
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", BROKER );
		TestConfig.register( "jmsreceiver.xml", "tcp://localhost:61616", BROKER );
	}

	@AfterAll
	static void stopBroker() throws Exception
	{
		TestConfig.reset( "infrastructure.xml" );
		TestConfig.reset( "jmsreceiver.xml" );
		broker.stop();
	}

	/** Waits up to 10 s for the request to appear in the log that Logging.Log writes. */
	static boolean logged( String request ) throws Exception
	{
		// The sleep sits in the update clause, so the first check runs at once, and 100 checks 100
		// ms apart make up the 10 s.
		for ( int i = 0; i < 100; i++, Thread.sleep( 100 ) )
			if ( Files.exists( Paths.get( "target/is.log" ) ) && new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ).contains( request ) )
				return true;
		return false;
	}

	@Test
	void commandSentBySenderIsRunByTheReceiverThatTheStartupStarted() throws Throwable
	{
		ReceiverStartup startup = new ReceiverStartup();
		startup.setServices( new T3ServicesDef() );
		Hashtable args = new Hashtable();
		args.put( "configfile", "jmsreceiver.xml" );
		args.put( "queueprofile", "commands" );
		assertEquals( "ok", startup.startup( "ReceiverStartup", args ) );

		Command cmd = new Command();
		cmd.setConfig( "infrastructure.xml" );
		cmd.setTarget( "Delivered" );
		cmd.setVerb( "log" );
		// The nanosecond suffix keeps a line left by an earlier run from satisfying logged.
		String request = "delivered " + System.nanoTime();
		cmd.setRequest( request );
		// The sender answers with the very command it was handed.
		assertSame( cmd, new ServiceClient().processCommand( cmd ) );
		assertTrue( logged( request ) );

		// a request that cannot be serialized is not sent, and the caller is told
		Hashtable unsent = new Hashtable();
		// java.lang.Object is not Serializable, so writing this Hashtable fails.
		unsent.put( "value", new Object() );
		cmd.setRequest( unsent );
		assertThrows( ServiceException.class, () -> new ServiceClient().processCommand( cmd ) );
	}
}
