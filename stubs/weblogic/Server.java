/*
 * Stand-in for the WebLogic server host, which is not rebuilt. It starts what the project ran in:
 * Jetty serving the web app (src/main/webapp) on the port given (default 7001), then each startup
 * class registered in startups.txt on the class path, called as WebLogic called it (setServices,
 * then startup(name, args)). Start it with: ./run.sh weblogic.Server [port]
 */
package weblogic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.eclipse.jetty.webapp.WebAppContext;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

public class Server
{
	public static void main( String[] args ) throws Exception
	{
		// the outside servers, on loopback at the ports the shipped configs name
		weblogic.jms.JMSServer.start();
		usps.WebToolsServer.start();
		weblogic.jdbc.H2DataSource.start( false );
		servers.LdapServer.start();
		MailServer.start();
		ftphost.FtpHost.start( "localhost", "target/ftp" );

		startWebApp( args.length > 0 ? Integer.parseInt( args[0] ) : 7001 );
		runStartups( new T3ServicesDef() );
	}

	/** Serves src/main/webapp, its classes taken from the class path, on a loopback port (0 = free). */
	public static org.eclipse.jetty.server.Server startWebApp( int port ) throws Exception
	{
		org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(
			new java.net.InetSocketAddress( "localhost", port ) );
		WebAppContext webApp = new WebAppContext( "src/main/webapp", "/" );
		webApp.setParentLoaderPriority( true );
		jetty.setHandler( webApp );
		jetty.start();
		return jetty;
	}

	/** Each line of startups.txt: name class [key=value,...]. */
	public static void runStartups( T3ServicesDef services ) throws Exception
	{
		BufferedReader in = new BufferedReader( new InputStreamReader(
			Server.class.getClassLoader().getResourceAsStream( "startups.txt" ) ) );
		for ( String line; ( line = in.readLine() ) != null; )
		{
			String[] parts = line.trim().split( "\\s+" );
			if ( parts.length < 2 || parts[0].startsWith( "#" ) )
				continue;
			Hashtable startupArgs = new Hashtable();
			if ( parts.length > 2 )
				for ( String pair : parts[2].split( "," ) )
					startupArgs.put( pair.substring( 0, pair.indexOf( '=' ) ), pair.substring( pair.indexOf( '=' ) + 1 ) );
			T3StartupDef startup = (T3StartupDef) Class.forName( parts[1] ).getDeclaredConstructor().newInstance();
			startup.setServices( services );
			services.log().info( parts[0] + ": " + startup.startup( parts[0], startupArgs ) );
		}
	}
}
