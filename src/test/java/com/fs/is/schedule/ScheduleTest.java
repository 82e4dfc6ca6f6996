package com.fs.is.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.message.MessageException;
import com.fs.is.message.MessageRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import weblogic.common.T3ServicesDef;

class ScheduleTest
{
	/** Stands in for the caller's Message services and worker: records each command, answers a new request. */
	public static class Message implements IService
	{
		static final List<String> calls = new ArrayList<>();

		public Command processCommand( Command cmd )
		{
			MessageRequest in = (MessageRequest) cmd.getRequest();
			calls.add( cmd.getTarget() + " " + cmd.getVerb() + " " + in.getTopic() );
			MessageRequest out = new MessageRequest();
			out.setTopic( cmd.getTarget() + ":" + in.getTopic() );
			cmd.setResponse( out );
			return cmd;
		}
	}

	static Hashtable configFile( String name )
	{
		Hashtable args = new Hashtable();
		args.put( "configFile", name );
		return args;
	}

	static String waitFor( java.util.concurrent.Callable<String> text, String part, long millis ) throws Exception
	{
		for ( long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
			if ( text.call().contains( part ) )
				break;
		return text.call();
	}

	@Test
	void timeServiceFiresTheEventAtTheTimesItsScheduleAnswers() throws Exception
	{
		// an event class that is no ScheduleDef is refused by the time service; startup goes on
		TestConfig.register( "timer.xml", "</section>", "<event name=\"Wrong\" class=\"com.fs.is.schedule.JDREvent\"/></section>" );
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut( new PrintStream( seen, true ) );
		try
		{
			SchedulerStartup startup = new SchedulerStartup();
			startup.setServices( new T3ServicesDef() );
			long start = System.currentTimeMillis();
			assertNotNull( startup.startup( "SchedulerStartup", configFile( "timer.xml" ) ) );
			String text = waitFor( seen::toString, "Scheduling Next Callback for 2 seconds", 5000 );
			assertTrue( System.currentTimeMillis() - start >= 1000, text );
			assertEquals( 2, text.split( "Trigger Called", -1 ).length - 1, text );
		}
		finally
		{
			System.setOut( out );
			TestConfig.reset( "timer.xml" );
		}
	}

	@Test
	void alarmSendsTheEventToItsProcessor() throws Exception
	{
		// the shipped Heartbeat, marked, then an event class that is no IEvent: printed, skipped
		String run = "run" + System.nanoTime();
		TestConfig.register( "scheduler.xml", "year=\"-1\"/>", "year=\"-1\" run=\"" + run + "\"/>"
			+ "<event name=\"Wrong\" class=\"com.fs.is.schedule.Event\" minute=\"-1\" hour=\"-1\" dayofmonth=\"-1\" month=\"-1\" dayofweek=\"-1\" year=\"-1\"/>" );
		try
		{
			JDRSchedulerStartup startup = new JDRSchedulerStartup();
			startup.setServices( new T3ServicesDef() );
			assertNotNull( startup.startup( "JDRSchedulerStartup", configFile( "scheduler.xml" ) ) );
			String log = waitFor( () -> Files.exists( Paths.get( "target/is.log" ) ) ? new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ) : "", run, 65000 );
			assertTrue( log.contains( "name=Heartbeat" ) && log.contains( run ), "no Heartbeat logged within a minute" );
		}
		finally
		{
			TestConfig.reset( "scheduler.xml" );
		}
	}

	@Test
	void treasuryEventReceivesBalancesAndHandsOnTheMessage() throws Throwable
	{
		String route = "<section name=\"%s\" protocol=\"loader\" processor=\"com.fs.is.schedule.ScheduleTest$Message\"/>";
		TestConfig.register( "scheduler.xml", "</cfgfile>",
			String.format( route, "Message" ) + String.format( route, "MessageLB" ) + String.format( route, "Worker" ) + "</cfgfile>" );
		Properties event = new Properties();
		event.setProperty( "topic", "rates" );
		event.setProperty( "configfile", "scheduler.xml" );
		event.setProperty( "target", "Worker" );
		event.setProperty( "verb", "work" );
		event.setProperty( "LoadBalance", "TRUE" );
		Command cmd = new Command();
		cmd.setConfig( "scheduler.xml" );
		cmd.setTarget( "EventProcessors" );
		cmd.setVerb( "TPATreasury" );
		cmd.setRequest( event );
		try
		{
			Message.calls.clear();
			assertEquals( Boolean.TRUE, new ServiceClient().processCommand( cmd ).getResponse() );
			assertEquals( List.of( "Message ReceiveMessage rates", "MessageLB ReceiveMessage Message:rates",
				"Worker work MessageLB:Message:rates" ), Message.calls );

			Message.calls.clear();
			event.remove( "LoadBalance" );
			new ServiceClient().processCommand( cmd );
			assertEquals( List.of( "Message ReceiveMessage rates", "Worker work Message:rates" ), Message.calls );
		}
		finally
		{
			TestConfig.reset( "scheduler.xml" );
		}
		// the shipped file routes no Message service: the caller gets the failure
		assertThrows( MessageException.class, () -> new ServiceClient().processCommand( cmd ) );
	}
}
