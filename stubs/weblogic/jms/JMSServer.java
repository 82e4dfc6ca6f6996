/*
 * Stand-in for WebLogic's JMS server. The queues are served by an embedded ActiveMQ broker on the
 * URL given (tcp://host:port, or vm://name in-process). The hand-off WebLogic made from a queue to
 * a servlet is done here: each message carrying the property jms_servlet_destination (as
 * JMSQueueProtocol sends it) is posted, serialized as an ObjectMessage, to that URL, where
 * JMSCmdServlet reads it.
 */
package weblogic.jms;

import com.fs.is.configuration.ConfigurationFactory;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

public class JMSServer
{
	private static final String DESTINATION = "jms_servlet_destination";

	/** Starts the broker at the URL that infrastructure.xml names (section infrastructure, component jms, host). */
	public static BrokerService start() throws Exception
	{
		return start( ConfigurationFactory.getConfiguration( "infrastructure.xml" ).getAttribute( "section/component", "infrastructure/jms", "host" ) );
	}

	/** Starts a broker, without persistence, at url, and the hand-off to the servlets. */
	public static BrokerService start( String url ) throws Exception
	{
		BrokerService broker = new BrokerService();
		broker.setPersistent( false );
		broker.setUseJmx( false );
		if ( url.startsWith( "vm:" ) )
			broker.setBrokerName( new URI( url ).getHost() );
		else
			broker.addConnector( url );
		broker.start();

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory( broker.getVmConnectorURI() );
		factory.setTrustAllPackages( true );
		Connection connection = factory.createConnection();
		Session session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
		// every queue (wildcard ">"), those messages only that name a servlet
		session.createConsumer( session.createQueue( ">" ), DESTINATION + " IS NOT NULL" ).setMessageListener( JMSServer::handOff );
		connection.start();
		return broker;
	}

	private static void handOff( Message msg )
	{
		try
		{
			String servlet = msg.getStringProperty( DESTINATION );
			Object message = Proxy.newProxyInstance( ObjectMessage.class.getClassLoader(), new Class[] { ObjectMessage.class },
				new Delivered( ( (ObjectMessage) msg ).getObject() ) );

			HttpURLConnection http = (HttpURLConnection) new URL( servlet ).openConnection();
			http.setDoOutput( true );
			http.setRequestMethod( "POST" );
			try ( ObjectOutputStream out = new ObjectOutputStream( http.getOutputStream() ) )
			{
				out.writeObject( message );
			}
			try ( ObjectInputStream in = new ObjectInputStream( http.getInputStream() ) )
			{
				if ( !in.readBoolean() )
					System.out.println( "JMSServer: " + servlet + " could not read the message" );
			}
		}
		catch ( Exception e )
		{
			System.out.println( "JMSServer: hand-off failed: " + e );
		}
	}

	/** The ObjectMessage as the servlet receives it: the members it calls. */
	private static class Delivered implements InvocationHandler, Serializable
	{
		private final Serializable object;

		Delivered( Serializable object )
		{
			this.object = object;
		}

		public Object invoke( Object proxy, Method method, Object[] args ) throws JMSException
		{
			switch ( method.getName() )
			{
				case "getObject": return object;
				case "toString": return "ObjectMessage " + object;
				default: throw new JMSException( "not supported: " + method.getName() );
			}
		}
	}
}
