/*
 * Sends mail through MailProcessor commands and through FormMailer to a GreenMail SMTP server,
 * then checks what arrives. A free loopback port is found once and the server is started on it.
 * infrastructure.xml is rewritten from port 2525 to that port, so all tests share one server,
 * whose mailboxes are emptied before each test. The MailProcessor tests check that a bare request
 * is filled in from the configured mail properties of its verb, and that a request with no
 * recipient fails on the command. The FormMailer tests check the filled template and the page name
 * it returns for each kind of error.
 */
package com.fs.is.javamail;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailProcessorTest
{
	/**
	 * Shared by all tests; started in startMailServer and stopped in stopMailServer.
	 */
	static GreenMail mail;

	/** GreenMail on a free loopback port, the shipped infrastructure.xml pointed at it. */
	@BeforeAll
	static void startMailServer() throws Exception
	{
		int port;
		// Binding port 0 lets the operating system pick a free port; the socket closes at the end
		// of the try, so GreenMail can bind the same port.
		try ( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		mail = weblogic.MailServer.start( new ServerSetup( port, "localhost", "smtp" ) );
		TestConfig.register( "infrastructure.xml", "port=\"2525\"", "port=\"" + port + "\"" );
	}

	@AfterAll
	static void stopMailServer()
	{
		TestConfig.reset( "infrastructure.xml" );
		mail.stop();
	}

	@BeforeEach
	void purge() throws Exception
	{
		// Each test counts received messages from zero and reads index 0, so mail left by an
		// earlier test would break those checks.
		mail.purgeEmailFromAllMailboxes();
	}

	/** A file of the working folder's target/, where FormMailer may read a template. */
	static File file( String text ) throws Exception
	{
		return file( text, new File( "target" ) );
	}

	static File file( String text, File folder ) throws Exception
	{
		// With a null folder createTempFile uses the system temp directory, which the error-page
		// test relies on for a template outside the working folder; deleteOnExit removes the file
		// when the JVM ends.
		File file = File.createTempFile( "mail-", ".txt", folder );
		file.deleteOnExit();
		Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
		return file;
	}

	static Command send( MailRequest request, String verb ) throws Throwable
	{
		// The config name tells the processor which file holds the mail properties looked up for
		// the verb.
		Command cmd = new Command();
		cmd.setConfig( "infrastructure.xml" );
		cmd.setVerb( verb );
		cmd.setRequest( request );
		return new MailProcessor().processCommand( cmd );
	}

	@Test
	void mailRequestArrivesFilledInFromMailProperties() throws Throwable
	{
		MailRequest request = new MailRequest();
		request.setToAddress( "ann@localhost,bob@localhost" );
		request.setCCAddress( "cid@localhost" );
		request.setBCAddress( "dan@localhost" );
		request.setMessageText( "the text" );
		// One local file path and one file: URL become the second and third body parts checked
		// below.
		request.setFileAttachment( new ArrayList( Arrays.asList( file( "file content" ).getPath() ) ) );
		request.setURLAttachments( new ArrayList( Arrays.asList( file( "url content" ).toURI().toURL() ) ) );
		Command rtn = send( request, "sendmail" );
		assertNull( rtn.getException() );

		assertTrue( mail.waitForIncomingEmail( 5000, 4 ) );  // one copy for each of the 4 recipients
		MimeMessage got = mail.getReceivedMessages()[0];
		assertEquals( "is@localhost", got.getFrom()[0].toString() );  // from and subject: MailProperties
		assertEquals( "Integration services mail", got.getSubject() );
		assertEquals( 2, got.getRecipients( Message.RecipientType.TO ).length );
		assertEquals( "cid@localhost", got.getRecipients( Message.RecipientType.CC )[0].toString() );
		// Three parts in this order: the message text, then the file attachment, then the URL
		// attachment.
		MimeMultipart parts = (MimeMultipart) got.getContent();
		assertEquals( 3, parts.getCount() );
		assertEquals( "the text", GreenMailUtil.getBody( parts.getBodyPart( 0 ) ) );
		assertEquals( "file content", GreenMailUtil.getBody( parts.getBodyPart( 1 ) ) );
		assertEquals( "url content", GreenMailUtil.getBody( parts.getBodyPart( 2 ) ) );
	}

	@Test
	void aMailWithoutRecipientFailsOnTheCommand() throws Throwable
	{
		// no MailProperties for this verb: host and from given, no recipient anywhere
		MailRequest request = new MailRequest();
		request.setHostName( "localhost" );
		request.setFromAddress( "is@localhost" );
		Command rtn = send( request, "nodefaults" );
		// The exception text is passed as the failure message, so a wrong exception shows up in
		// the test output.
		assertTrue( rtn.getException().toString().contains( "Default To Address does not exist" ), rtn.getException().toString() );
		assertEquals( "Send Mail failed, see exception", rtn.getResponse() );
		assertEquals( 0, mail.getReceivedMessages().length );

		// after a mail through MailProperties: this verb names no port, so its mail goes to the
		// SMTP port of its host, not to the port of the mail before
		MailRequest configured = new MailRequest();
		configured.setMessageText( "the text" );
		assertNull( send( configured, "sendmail" ).getException() );
		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		request.setToAddress( "ann@localhost" );
		request.setMessageText( "the text" );
		send( request, "nodefaults" );
		// The total would reach 2 only if the nodefaults mail arrived here; the wait timing out
		// after one second shows it went elsewhere.
		assertFalse( mail.waitForIncomingEmail( 1000, 2 ) );
	}

	static HashMap form( File template ) throws Exception
	{
		HashMap form = new HashMap();
		form.put( "to", "webmaster@localhost" );
		form.put( "from", "visitor@localhost" );
		form.put( "subject", "Contact form" );
		form.put( "template", template.getPath() );
		form.put( "required", "name,message" );
		form.put( "name", "Ann" );
		form.put( "message", "Hello" );
		return form;
	}

	@Test
	void formMailerSendsTheFilledTemplate() throws Throwable
	{
		// The line starting with # is dropped, known fields are filled in, and ${unknown} is kept
		// as written, as the assertion below expects.
		File template = file( "# a comment line, not sent\nName: ${name}\nMessage: ${message} ${unknown}\n" );
		assertEquals( "formmail_success.html", new FormMailer( form( template ) ).sendMail() );

		assertTrue( mail.waitForIncomingEmail( 5000, 1 ) );
		MimeMessage got = mail.getReceivedMessages()[0];
		assertEquals( "visitor@localhost", got.getFrom()[0].toString() );
		assertEquals( "webmaster@localhost", got.getRecipients( Message.RecipientType.TO )[0].toString() );
		assertEquals( "Contact form", got.getSubject() );
		MimeMultipart parts = (MimeMultipart) got.getContent();
		// The body comes back with CRLF line ends; trim removes the trailing one.
		assertEquals( "Name: Ann\r\nMessage: Hello ${unknown}", GreenMailUtil.getBody( parts.getBodyPart( 0 ) ).trim() );
	}

	@Test
	void formMailerAnswersItsErrorPages() throws Throwable
	{
		File template = file( "Name: ${name}\n" );
		HashMap missing = form( template );
		missing.remove( "message" );
		missing.put( "name", "" );  // left blank
		// A blank name counts as missing, just like the removed message; both are reported in the
		// order of the "required" list.
		MissingFieldException mfx = assertThrows( MissingFieldException.class, () -> new FormMailer( missing ).sendMail() );
		assertEquals( "name,message", mfx.getFieldsAsString( "," ) );
		assertEquals( "formmail_missing.html", mfx.getMissingFieldPage() );

		HashMap noTemplate = form( new File( template.getPath() + ".missing" ) );
		assertEquals( "formmail_error.html", new FormMailer( noTemplate ).sendMail() );
		HashMap outside = form( file( "Name: ${name}\n", null ) );  // a file outside the working folder
		assertEquals( "formmail_error.html", new FormMailer( outside ).sendMail() );
		HashMap badAddress = form( template );
		badAddress.put( "to", "Ann <ann@localhost" );  // refused by the mail service
		assertEquals( "formmail_error.html", new FormMailer( badAddress ).sendMail() );

		HashMap noRecipient = form( template );
		noRecipient.remove( "to" );
		// Without a "to" field FormMailer throws a ConfigException rather than answering an error
		// page.
		assertThrows( com.fs.is.configuration.ConfigException.class, () -> new FormMailer( noRecipient ).sendMail() );
		// None of the cases above may have sent any mail.
		assertEquals( 0, mail.getReceivedMessages().length );
	}
}
