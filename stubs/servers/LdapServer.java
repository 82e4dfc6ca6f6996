/*
 * Start of the LDAP directory the security services (com.fs.is.security, ids.LDAPDirectoryService)
 * read: UnboundID's in-memory directory server on loopback, seeded from directory.ldif on the class
 * path, without schema checks so that the entries may carry the project's own attributes (afsrole,
 * vruuid). weblogic.Server starts it at the port of the DirectoryServices/LDAP url in
 * infrastructure.xml; the tests on a free port.
 */
package servers;

import com.fs.is.configuration.ConfigurationFactory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.net.URI;

public class LdapServer
{
	/** At the port that infrastructure.xml names. */
	public static InMemoryDirectoryServer start() throws Exception
	{
		String url = ConfigurationFactory.getConfiguration( "infrastructure.xml" ).getAttribute(
			"section/datasource", "DirectoryServices/LDAP", "java.naming.provider.url" );
		return start( URI.create( url ).getPort() );
	}

	/** On a loopback port (0 = free; the server's getListenPort() tells which). */
	public static InMemoryDirectoryServer start( int port ) throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig( "o=fs" );
		config.setSchema( null );
		config.setListenerConfigs( InMemoryListenerConfig.createLDAPConfig( "ldap",
			InetAddress.getLoopbackAddress(), port, null ) );
		InMemoryDirectoryServer server = new InMemoryDirectoryServer( config );
		server.importFromLDIF( true, new LDIFReader( LdapServer.class.getClassLoader().getResourceAsStream( "directory.ldif" ) ) );
		server.startListening();
		return server;
	}
}
