/*
 * Starts the scheduler startups and the treasury event against their shipped configurations, each
 * rewritten for the test. Their effects are watched in standard output or in the log file
 * target/is.log. waitFor polls a text source every 200 ms until the text contains a given part or
 * time runs out, and returns the text either way so assertions can print it. The tests check that
 * the time service triggers twice before scheduling its 2-second callback, that the alarm
 * scheduler hands due events to their processors, and that the treasury event takes a posted topic
 * message and then fails once none is left.
 */
package com.fs.is.schedule;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.message.MessageException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import weblogic.common.T3ServicesDef;

class ScheduleTest
{
	static Hashtable configFile( String name )
	{
		Hashtable args = new Hashtable();
		args.put( "configFile", name );
		return args;
	}

	static String waitFor( java.util.concurrent.Callable<String> text, String part, long millis ) throws Exception
	{
		// The sleep sits in the loop's update part, so the first check runs at once and each later
		// check runs 200 ms after the one before.
		for ( long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep( 200 ) )
			if ( text.call().contains( part ) )
				break;
		// One more call after the loop gives the caller the latest text, even after a timeout.
		return text.call();
	}

	/** What the Logging profile of scheduler.xml and infrastructure.xml has written, empty before its first line. */
	static String isLog() throws Exception
	{
		return Files.exists( Paths.get( "target/is.log" ) ) ? new String( Files.readAllBytes( Paths.get( "target/is.log" ) ) ) : "";
	}

	@Test
	void timeServiceFiresTheEventAtTheTimesItsScheduleAnswers() throws Exception
	{
		// an event class that is no ScheduleDef is refused by the time service; startup goes on
		TestConfig.register( "timer.xml", "</section>", "<event name=\"Wrong\" class=\"com.fs.is.schedule.JDREvent\"/></section>" );
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Output goes to a buffer with autoflush, so waitFor sees each line as it is printed; the
		// finally block restores the real stream.
		System.setOut( new PrintStream( seen, true ) );
		try
		{
			SchedulerStartup startup = new SchedulerStartup();
			startup.setServices( new T3ServicesDef() );
			long start = System.currentTimeMillis();
			assertNotNull( startup.startup( "SchedulerStartup", configFile( "timer.xml" ) ) );
			String text = waitFor( seen::toString, "Scheduling Next Callback for 2 seconds", 5000 );
			assertTrue( System.currentTimeMillis() - start >= 1000, text );
			// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one
			// equals the number of occurrences even when the text ends with the marker.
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
		// the shipped Heartbeat, marked, a second event due at the same time, then an event class
		// that is no IEvent: printed, skipped with the events after it
		String run = "run" + System.nanoTime();
		String event = "<event class=\"com.fs.is.schedule.%s\" minute=\"-1\" hour=\"-1\" dayofmonth=\"-1\" month=\"-1\" dayofweek=\"-1\" year=\"-1\" name=";
		// The first pair marks the shipped event with the run value and appends a Beat event and a
		// Wrong event due at the same time; the second pair adds a Beat verb handled by the
		// logging processor.
		TestConfig.register( "scheduler.xml", "year=\"-1\"/>", "year=\"-1\" run=\"" + run + "\"/>"
			+ String.format( event, "JDREvent" ) + "\"Beat\" run=\"" + run + "b\"/>" + String.format( event, "Event" ) + "\"Wrong\"/>",
			"<verb name=\"Heartbeat\"", "<verb name=\"Beat\" protocol=\"loader\" processor=\"com.fs.is.Logging.Log\" profile=\"default\" sectionname=\"Logging\"/><verb name=\"Heartbeat\"" );
		try
		{
			JDRSchedulerStartup startup = new JDRSchedulerStartup();
			startup.setServices( new T3ServicesDef() );
			assertNotNull( startup.startup( "JDRSchedulerStartup", configFile( "scheduler.xml" ) ) );
			// The wait allows just over a minute, the span within which the Heartbeat must be
			// logged.
			String log = waitFor( ScheduleTest::isLog, run, 65000 );
			assertTrue( log.contains( "name=Heartbeat" ) && log.contains( run ), "no Heartbeat logged within a minute" );
			assertTrue( waitFor( ScheduleTest::isLog, run + "b", 5000 ).contains( run + "b" ) );
		}
		finally
		{
			TestConfig.reset( "scheduler.xml" );
		}
	}

	@Test
	void treasuryEventHandsTheMessageOfItsTopicToTheWorker() throws Throwable
	{
		// With create=false the in-VM URL only connects to the broker started below and never
		// creates a broker of its own.
		String broker = "vm://treasury?create=false";
		BrokerService service = weblogic.jms.JMSServer.start( broker );
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", broker );
		// the shipped event, as JDRSchedulerStartup reads it and JDREvent sends it
		Command cmd = new Command();
		cmd.setConfig( "scheduler.xml" );
		cmd.setTarget( "EventProcessors" );
		cmd.setVerb( "TPATreasury" );
		cmd.setRequest( ConfigurationFactory.getConfiguration( "scheduler.xml" ).getProperties( "section/event", "events/TPATreasury" ) );
		try
		{
			String text = "rates " + System.nanoTime();
			// Posts one message with a unique text, so the log check below cannot match an earlier
			// run.
			feed.PostMessage.main( new String[] { "ISTreasury", text } );
			assertEquals( Boolean.TRUE, new ServiceClient().processCommand( cmd ).getResponse() );
			assertTrue( isLog().contains( "topic=treasury message=" + text ) );

			// the queue is empty now: the caller gets the failure
			Throwable none = assertThrows( MessageException.class, () -> new ServiceClient().processCommand( cmd ) );
			assertTrue( none.getMessage().contains( "no message for topic treasury" ), none.getMessage() );
		}
		finally
		{
			TestConfig.reset( "infrastructure.xml" );
			service.stop();
		}
	}
}
