/*
 * Stand-in for the outside system that feeds a topic of the Message service: sends one text
 * message to a named queue of the broker that infrastructure.xml names (section infrastructure,
 * component jms, host). Run it with: ./run.sh feed.PostMessage QUEUE TEXT
 */
package feed;

import com.fs.is.configuration.ConfigurationFactory;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class PostMessage
{
	public static void main( String[] args ) throws Exception
	{
		String broker = ConfigurationFactory.getConfiguration( "infrastructure.xml" ).getAttribute( "section/component", "infrastructure/jms", "host" );
		Connection connection = new ActiveMQConnectionFactory( broker ).createConnection();
		try
		{
			Session session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
			session.createProducer( session.createQueue( args[0] ) ).send( session.createTextMessage( args[1] ) );
		}
		finally
		{
			connection.close();
		}
	}
}
