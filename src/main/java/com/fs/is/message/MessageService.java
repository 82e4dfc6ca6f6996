/*
 * Reads two sets of properties from infrastructure.xml: the shared JNDI factory and host, and the
 * connection factory and queue names under the request's topic. From these it opens a JNDI context
 * and a queue connection, then takes at most one message from the queue. The message's content
 * goes into the same MessageRequest, which becomes the command's response. The connection and the
 * context are closed in the finally block whether the receive succeeds or throws.
 */
package com.fs.is.message;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * The Message service (ReceiveMessage): receives one message from the queue of the request's topic,
 * read from infrastructure/jms/TOPIC of infrastructure.xml, and answers the request holding the
 * message's content: the text of a TextMessage, the object of an ObjectMessage.
 */
public class MessageService implements IService
{
	/** How long to wait for a message, in milliseconds. */
	private static final long RECEIVE_TIMEOUT = 2000;

	public Command processCommand( Command command ) throws Throwable
	{
		// The command must carry a MessageRequest; any other request fails this cast with a
		// ClassCastException.
		MessageRequest request = (MessageRequest) command.getRequest();
		String topic = request.getTopic();

		IConfiguration config = ConfigurationFactory.getConfiguration( "infrastructure.xml" );
		Properties jmsProps = config.getProperties( "section/component", "infrastructure/jms" );
		Properties topicProps = config.getProperties( "section/component/topic", "infrastructure/jms/" + topic );

		Hashtable env = new Hashtable();
		env.put( InitialContext.INITIAL_CONTEXT_FACTORY, jmsProps.getProperty( "JNDI_FACTORY" ) );
		env.put( InitialContext.PROVIDER_URL, jmsProps.getProperty( "host" ) );
		InitialContext context = new InitialContext( env );
		QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup( topicProps.getProperty( "JMS_FACTORY" ) );
		Queue queue = (Queue) context.lookup( topicProps.getProperty( "QUEUE" ) );

		QueueConnection connection = factory.createQueueConnection();
		try
		{
			QueueSession session = connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
			// A JMS connection delivers to its receivers only once started, so without this the
			// receive would wait out the timeout and answer null.
			connection.start();
			Message msg = session.createReceiver( queue ).receive( RECEIVE_TIMEOUT );
			// No message within 2000 ms gives null, which is reported as a MessageException rather
			// than an empty answer.
			if ( msg == null )
				throw new MessageException( getClass().getName() + ": no message for topic " + topic );
			if ( msg instanceof TextMessage )
				request.setMessage( ( (TextMessage) msg ).getText() );
			else if ( msg instanceof ObjectMessage )
				request.setMessage( ( (ObjectMessage) msg ).getObject() );
			else
				throw new MessageException( getClass().getName() + ": Unsupported Message Type - " + msg.getClass().getName() );
		}
		finally
		{
			connection.close();
			context.close();
		}
		// The filled request itself is the response, and the command goes back as the same object.
		command.setResponse( request );
		return command;
	}
}
