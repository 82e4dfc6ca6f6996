/*
 * Stand-in for the DataSource of a WebLogic JDBC connection pool, which WLConnectionGetter looks up
 * through JNDI (registered in weblogic-jndi.properties). Connections go to the H2 database (MODE=DB2)
 * at the URL set there under weblogic.jdbc.H2DataSource.url. start opens that database: an H2
 * server on loopback holding it in memory, loaded with the schemas shipped as SQL under sql/.
 */
package weblogic.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.h2.tools.Server;

public class H2DataSource implements DataSource
{
	private static String url = setting();
	private static Server server;

	public Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection( url );
	}

	public Connection getConnection( String user, String password ) throws SQLException
	{
		return DriverManager.getConnection( url, user, password );
	}

	public PrintWriter getLogWriter() { return null; }
	public void setLogWriter( PrintWriter out ) {}
	public int getLoginTimeout() { return 0; }
	public void setLoginTimeout( int seconds ) {}
	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
	public <T> T unwrap( Class<T> type ) throws SQLException { throw new SQLException( "Not a wrapper" ); }
	public boolean isWrapperFor( Class<?> type ) { return false; }

	/**
	 * Starts the H2 server at the port of the URL, or at a free one when freePort (tests), unless
	 * this JVM runs it already; creates the database with the shipped schemas. Returns its URL,
	 * which every H2DataSource uses from then on.
	 */
	public static synchronized String start( boolean freePort ) throws Exception
	{
		if ( server == null )
		{
			Matcher port = Pattern.compile( "tcp://localhost:(\\d+)/" ).matcher( url );
			port.find();
			System.setProperty( "h2.bindAddress", "localhost" );
			server = Server.createTcpServer( "-tcpPort", freePort ? "0" : port.group( 1 ), "-ifNotExists" ).start();
			url = url.replace( port.group(), "tcp://localhost:" + server.getPort() + "/" );
			try ( Connection con = DriverManager.getConnection( url ) )
			{
				for ( String schema : new String[] { "gsul", "gaud" } )
					con.createStatement().execute( "RUNSCRIPT FROM 'classpath:/sql/" + schema + ".sql'" );
			}
		}
		return url;
	}

	private static String setting()
	{
		try ( InputStream in = H2DataSource.class.getClassLoader().getResourceAsStream( "weblogic-jndi.properties" ) )
		{
			Properties settings = new Properties();
			settings.load( in );
			return settings.getProperty( H2DataSource.class.getName() + ".url" );
		}
		catch ( IOException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
