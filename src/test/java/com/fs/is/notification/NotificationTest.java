/*
 * Drives the notification service with mail going to a GreenMail server and the web app running on
 * a Jetty server, both on free loopback ports. Requests reach the service three ways: directly
 * through ServletNotificationHandler, through a NotificationController, and over HTTP through
 * NotificationServiceHelper. Before each test, infrastructure.xml is re-registered with the SMTP
 * port and the web host replaced, the controller factory is shut down, and the mailboxes are
 * purged. The factory is shut down again before a test changes its rules mid-way. Tests cover a
 * frequency rule holding back a repeat, envelope and message id rules keyed to the day of week, an
 * escalation message surviving a registry purge, and how failures are reported.
 */
package com.fs.is.notification;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NotificationTest
{
	static GreenMail mail;
	static org.eclipse.jetty.server.Server jetty;
	/**
	 * Replacement text for the shipped SMTP port attribute, built once the free port is known.
	 */
	static String smtp;
	/**
	 * Host and port of the started web app, used to replace the shipped web address.
	 */
	static String http;

	/** GreenMail and the web app on free loopback ports, the shipped infrastructure.xml pointed at them. */
	@BeforeAll
	static void startServers() throws Exception
	{
		int port;
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		mail = weblogic.MailServer.start( new ServerSetup( port, "localhost", "smtp" ) );
		jetty = weblogic.Server.startWebApp( 0 );
		smtp = "port=\"" + port + "\"";
		http = "localhost:" + jetty.getURI().getPort();
	}

	@AfterAll
	static void stopServers() throws Exception
	{
		jetty.stop();
		mail.stop();
	}

	@BeforeEach
	void fresh() throws Exception
	{
		TestConfig.register( "infrastructure.xml", "port=\"2525\"", smtp, "localhost:7001", http );
		NotificationControllerFactory.shutdown();
		mail.purgeEmailFromAllMailboxes();
	}

	@AfterEach
	void reset()
	{
		TestConfig.reset( "infrastructure.xml" );
	}

	static NotificationRequest notifyDirectly( NotificationRequest req ) throws Throwable
	{
		Command cmd = new Command();
		cmd.setVerb( "notify" );
		cmd.setRequest( req );
		// Handles the command in this JVM without HTTP; any exception stored on the command fails
		// the test.
		cmd = new ServletNotificationHandler().processCommand( cmd );
		assertNull( cmd.getException() );
		return (NotificationRequest) cmd.getResponse();
	}

	static NotificationRequest auditNoDb( String config )
	{
		NotificationRequest req = new NotificationRequest();
		req.setApplication( "Audit" );
		req.setEvent( "NO_DB" );
		req.setConfigFile( config );
		return req;
	}

	@Test
	void theConfiguredMessageGoesOutAndTheFrequencyRuleHoldsBackARepeat() throws Throwable
	{
		assertTrue( notifyDirectly( auditNoDb( "infrastructure.xml" ) ).getNotificationSent() );
		Thread.sleep( 20 );
		// The same application and event again is reported as not sent.
		assertFalse( notifyDirectly( auditNoDb( "infrastructure.xml" ) ).getNotificationSent() );

		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		// The pause gives a wrongly sent repeat time to arrive before the count is checked for
		// exactly one.
		Thread.sleep( 200 );
		assertEquals( 1, mail.getReceivedMessages().length );
		MimeMessage got = mail.getReceivedMessages()[0];
		assertEquals( "Audit: no database", got.getSubject() );
		assertEquals( "operator@localhost", got.getRecipients( Message.RecipientType.TO )[0].toString() );
		String text = GreenMailUtil.getBody( got );
		assertTrue( text.contains( "could not reach its database. (1 event(s) at" ), text );
	}

	@Test
	void anEnvelopeRuleHoldsBackEventsOutsideItsWindow() throws Throwable
	{
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so taking it modulo 7 as a 0-based,
		// Sunday-first day gives tomorrow: on Tuesday (3) it yields "3", which is Wednesday, and
		// on Saturday (7) it yields "0", which is Sunday.
		String tomorrow = "" + Calendar.getInstance().get( Calendar.DAY_OF_WEEK ) % 7;  // 0 is Sunday
		// Replaces the frequency rule with an envelope rule open only tomorrow, so today's event
		// falls outside it.
		TestConfig.register( "infrastructure.xml", "port=\"2525\"", smtp,
			"<rule type=\"frequency\" time=\"300\"/>", "<rule type=\"envelope\" begin=\"" + tomorrow + "\" end=\"" + tomorrow + "\" toggle=\"within\"/>" );
		assertFalse( notifyDirectly( auditNoDb( "infrastructure.xml" ) ).getNotificationSent() );
		assertEquals( 0, mail.getReceivedMessages().length );

		// a message id rule whose window is tomorrow gives way to the next rule
		NotificationControllerFactory.shutdown();
		TestConfig.register( "infrastructure.xml", "port=\"2525\"", smtp, "<rule type=\"messageid\" messageid=\"nodb\"/>",
			"<rule type=\"messageid\" messageid=\"offhours\" effective_threshhold_count=\"1\" envelope_begin=\"" + tomorrow
				+ "\" envelope_end=\"" + tomorrow + "\" envelope_toggle=\"within\"/><rule type=\"messageid\" messageid=\"nodb\" effective_threshhold_count=\"0\"/>" );
		assertTrue( notifyDirectly( auditNoDb( "infrastructure.xml" ) ).getNotificationSent() );
		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		assertEquals( "Audit: no database", mail.getReceivedMessages()[0].getSubject() );
	}

	static MessageObject message( String id )
	{
		MessageObject mo = new MessageObject();
		mo.setId( id );
		mo.setFromAddress( "is@localhost" );
		mo.setToAddress( "operator@localhost" );
		mo.setSubject( id );
		return mo;
	}

	@Test
	void anEscalationMessageUnusedForAnHourStaysWhileItsPairIsHit() throws Throwable
	{
		Vector rules = new Vector();
		rules.add( NotificationUtilities.getFrequencyRule( "0", null ) );  // every event is mailed
		rules.add( NotificationUtilities.getMessageIdRule( "first", null, "0" ) );
		rules.add( NotificationUtilities.getMessageIdRule( "escalated", null, "2" ) );  // from the second event on
		MessageObject escalated = message( "escalated" );
		Vector messages = new Vector( Arrays.asList( message( "first" ), escalated ) );
		NotificationController nc = new NotificationController();
		assertTrue( nc.notify( "Audit", "NO_DB", null, null, null, "infrastructure.xml", rules, messages ) );

		// an hour on, the escalation message unused, the registries are purged again at the next event
		escalated.setAccessTime( System.currentTimeMillis() - NotificationController.REGISTRY_DURATION - 1 );
		// Zeroing the private last-clear time by reflection makes the next notify purge the
		// registries at once instead of an hour later.
		Field lastClear = NotificationController.class.getDeclaredField( "lLastClearOfRegistries" );
		lastClear.setAccessible( true );
		lastClear.setLong( nc, 0L );
		// With null rules and messages the second event relies on what the controller holds from
		// the first call.
		assertTrue( nc.notify( "Audit", "NO_DB", null, null, null, "infrastructure.xml", null, null ) );
		assertTrue( mail.waitForIncomingEmail( 5000, 2 ) );
		// The second mail is the escalation message, so the purge kept it although its access time
		// was over an hour old.
		assertEquals( "escalated", mail.getReceivedMessages()[1].getSubject() );
	}

	@Test
	void failuresAreReportedNotSent() throws Throwable
	{
		// no such config: no rules, no messages; the mail to the given addresses fails to go
		NotificationRequest req = auditNoDb( "missing.xml" );
		req.setFromAddress( "is@localhost" );
		req.setToAddress( "operator@localhost" );
		assertFalse( notifyDirectly( req ).getNotificationSent() );

		Command cmd = new Command();
		cmd.setVerb( "notify" );
		cmd.setRequest( auditNoDb( null ) );  // no config, no addresses
		cmd = new ServletNotificationHandler().processCommand( cmd );
		// The handler stores the failure on the command rather than throwing it.
		assertTrue( cmd.getException().toString().contains( "invalid request" ) );
		assertEquals( 0, mail.getReceivedMessages().length );
	}

	@Test
	void aNotificationOverHttpIsProcessedOnTheServer() throws Throwable
	{
		// Posts over HTTP to the Jetty web app at the replaced address; the server side processes
		// the notification and sends the mail.
		assertTrue( new NotificationServiceHelper().notify( "Audit", "NO_DB", "infrastructure.xml" ) );
		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		assertEquals( "Audit: no database", mail.getReceivedMessages()[0].getSubject() );
	}
}
