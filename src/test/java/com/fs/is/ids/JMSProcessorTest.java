/*
 * Tests JMSProcessor through the IDS target of jmsprocessortest.xml, against an in-VM ActiveMQ
 * broker and a replier that listens on ISRequests. The replier records every request in a shared
 * queue. It answers each one on ISReplies with the XML of a Reply, correlated by the request's
 * message ID, except the text "unanswered". Echo sends each batch's REQUEST parameter and turns
 * the reply text back into an object. The tests check that a Message and a String go out as text
 * messages and an Integer as an object message.
 */
package com.fs.is.ids;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.message.MessageException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMSProcessorTest
{
	/**
	 * With create=false the vm transport uses the broker that JMSServer.start created, instead of
	 * starting its own.
	 */
	static final String BROKER = "vm://replier?create=false";
	static BrokerService broker;
	static Connection replier;
	/** The requests the replier took from the request queue. */
	static final BlockingQueue<Message> requests = new LinkedBlockingQueue<>();

	/** The reply that the replier sends, named by its toXML. */
	public static class Reply extends com.fs.is.message.Message
	{
	}

	/** Sends the REQUEST parameter of each batch; a missing reply is an error. */
	public static class Echo extends JMSProcessor
	{
		protected Object createRequest( int batch ) throws DataServiceException
		{
			return getParameter( "REQUEST", batch );
		}

		protected void populateResponse( Message reply ) throws javax.jms.JMSException, MessageException, ClassNotFoundException, DataServiceException, InstantiationException, IllegalAccessException
		{
			if ( reply == null )
				throw new MessageException( "no reply" );
			textMessageToXML( ( (TextMessage) reply ).getText() );
		}
	}

	@BeforeAll
	static void startReplier() throws Exception
	{
		broker = weblogic.jms.JMSServer.start( BROKER );
		// Points the config's TCP broker URL at the in-VM broker for the whole class. stopReplier
		// resets it.
		TestConfig.register( "infrastructure.xml", "tcp://localhost:61616", BROKER );
		replier = new ActiveMQConnectionFactory( BROKER ).createConnection();
		Session session = replier.createSession( false, Session.AUTO_ACKNOWLEDGE );
		javax.jms.MessageProducer replies = session.createProducer( session.createQueue( "ISReplies" ) );
		session.createConsumer( session.createQueue( "ISRequests" ) ).setMessageListener( request -> {
			try
			{
				// The request is recorded before the "unanswered" check, so unanswered requests
				// are still recorded.
				requests.add( request );
				if ( request instanceof TextMessage && "unanswered".equals( ( (TextMessage) request ).getText() ) )
					return;
				TextMessage reply = session.createTextMessage( new Reply().toXML() );
				// The correlation ID is the request's message ID, so the reply can be matched to
				// its request.
				reply.setJMSCorrelationID( request.getJMSMessageID() );
				replies.send( reply );
			}
			catch ( Exception e )
			{
				// A MessageListener cannot throw checked exceptions, so they are wrapped.
				throw new RuntimeException( e );
			}
		} );
		// The connection starts only after the listener is set, because a JMS connection delivers
		// nothing until it is started.
		replier.start();
	}

	@AfterAll
	static void stopReplier() throws Exception
	{
		TestConfig.reset( "infrastructure.xml" );
		replier.close();
		broker.stop();
	}

	static Command call( String verb, Object... requests ) throws Throwable
	{
		// Builds one batch per request. Each batch waits at most 2000 ms for its reply.
		Map[] batches = new Map[requests.length];
		for ( int i = 0; i < requests.length; i++ )
		{
			batches[i] = new HashMap();
			batches[i].put( "REQUEST", requests[i] );
			batches[i].put( JMSProcessor.RECEIVE_QUEUE_TIMEOUT, new Integer( 2000 ) );
		}
		return TestConfig.process( "jmsprocessortest.xml", "IDS", verb, new DataAccessRequest( batches ) );
	}

	@Test
	void eachBatchIsSentAsItsKindOfMessageAndTheReplyComesBackAsTheClassItNames() throws Throwable
	{
		// requests is shared by every test, so it is cleared here, where the order of messages is
		// checked.
		requests.clear();
		com.fs.is.message.Message xml = new com.fs.is.message.Message();
		Command rtn = call( "echo", xml, "plain text", new Integer( 7 ) );
		// The requests arrive in sending order: the Message as text holding its XML, the String as
		// text, and the Integer as an object message.
		TextMessage first = (TextMessage) requests.poll( 1, TimeUnit.SECONDS );
		assertEquals( xml.toXML(), first.getText() );
		// The request names ISReplies as its reply-to destination.
		assertTrue( first.getJMSReplyTo().toString().contains( "ISReplies" ) );
		assertEquals( "plain text", ( (TextMessage) requests.poll( 1, TimeUnit.SECONDS ) ).getText() );
		assertEquals( 7, ( (ObjectMessage) requests.poll( 1, TimeUnit.SECONDS ) ).getObject() );
		// The reply of batch 1 comes back in record 1 under REPLY, as an instance of Reply.
		assertInstanceOf( Reply.class, ( (DataAccessResponse) rtn.getResponse() ).getRecord( 1 ).get( JMSProcessor.REPLY ) );
	}

	@Test
	void replyToQueueAndTimeoutAreOptional() throws Throwable
	{
		Command rtn = call( "noreplyto", "plain text" );
		assertInstanceOf( Reply.class, ( (DataAccessResponse) rtn.getResponse() ).getRecord( 1 ).get( JMSProcessor.REPLY ) );
		// without a timeout the reply is waited for
		rtn = TestConfig.process( "jmsprocessortest.xml", "IDS", "echo", new DataAccessRequest( IdsTest.params( "REQUEST", "plain text" ) ) );
		assertInstanceOf( Reply.class, ( (DataAccessResponse) rtn.getResponse() ).getRecord( 1 ).get( JMSProcessor.REPLY ) );
	}

	@Test
	void noReplyInTimeOrAnUnsupportedRequestFails()
	{
		// The replier never answers, so after the 2000 ms wait Echo gets a null reply and throws
		// "no reply".
		Throwable none = assertThrows( MessageException.class, () -> call( "echo", "unanswered" ) );
		assertEquals( "no reply", none.getMessage() );
		// A plain Object is neither a Message, a String nor an Integer, and sending it fails as an
		// unsupported message type.
		Throwable unsupported = assertThrows( MessageException.class, () -> call( "echo", new Object() ) );
		assertTrue( unsupported.getMessage().contains( "Unsupported Message Type" ), unsupported.getMessage() );
	}
}
