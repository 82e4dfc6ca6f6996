/*
 * Starts the outside SMTP server the mail service sends to (the WebLogic host's machine had one):
 * the served GreenMail package, on the host and port that MailProperties/sendmail names in
 * infrastructure.xml, with POP3 on the next port up so that the mail it got can be read (README).
 */
package weblogic;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.Session;

public class MailServer
{
	public static GreenMail start() throws Exception
	{
		IConfiguration config = ConfigurationFactory.getConfiguration( "infrastructure.xml" );
		String host = config.getAttribute( "section/verb", "MailProperties/sendmail", "host" );
		int port = Integer.parseInt( config.getAttribute( "section/verb", "MailProperties/sendmail", "port" ) );
		return start( new ServerSetup( port, host, "smtp" ), new ServerSetup( port + 1, host, "pop3" ) );
	}

	public static GreenMail start( ServerSetup... setups )
	{
		// GreenMail reads each mail it gets in the JVM's default mail Session, made by its first
		// caller; made here on the system properties.
		Session.getDefaultInstance( System.getProperties() );
		GreenMail mail = new GreenMail( setups );
		mail.start();
		return mail;
	}
}
