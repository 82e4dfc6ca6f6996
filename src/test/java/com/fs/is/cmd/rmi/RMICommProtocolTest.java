/*
 * Tests the "EJB" target of infrastructure.xml, where ServiceClient reaches a service bean that
 * runs the processor of the requested verb. Success is checked by finding the request in
 * target/is.log. A failure inside the bean and a failed home lookup must both reach the caller as
 * ServiceException.
 */
package com.fs.is.cmd.rmi;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class RMICommProtocolTest
{
	static Command command( String target, String verb, String request )
	{
		Command cmd = new Command();
		cmd.setConfig( "infrastructure.xml" );
		cmd.setTarget( target );
		cmd.setVerb( verb );
		cmd.setRequest( request );
		return cmd;
	}

	@Test
	void ejbRouteRunsTheProcessorOfTheVerbInTheServiceBean() throws Throwable
	{
		String request = "over ejb " + System.nanoTime();
		Command rtn = new ServiceClient().processCommand( command( "EJB", "log", request ) );
		assertEquals( request, rtn.getRequest() );
		assertTrue( new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ).contains( request ) );
	}

	@Test
	void failuresOfTheLookupAndOfTheBeanAreServiceExceptions() throws Exception
	{
		ServiceClient client = new ServiceClient();
		// An unknown verb fails inside the bean's reflective call, so the message carries the
		// InvocationTargetException.
		Throwable bean = assertThrows( ServiceException.class, () -> client.processCommand( command( "EJB", "noSuchVerb", "x" ) ) );
		assertTrue( bean.getMessage().contains( "InvocationTargetException" ), bean.getMessage() );
		// Pointing the processor at a home name that does not exist makes the lookup fail, and the
		// message names that home. The reset in finally restores the config for the other tests.
		TestConfig.register( "infrastructure.xml", "processor=\"Service\"", "processor=\"NoSuchHome\"" );
		try
		{
			Throwable home = assertThrows( ServiceException.class, () -> client.processCommand( command( "EJB", "log", "x" ) ) );
			assertTrue( home.getMessage().contains( "NoSuchHome" ), home.getMessage() );
		}
		finally
		{
			TestConfig.reset( "infrastructure.xml" );
		}
	}
}
