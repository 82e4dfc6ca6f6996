/*
 * Runs one LDAPDirectoryService through a full admin cycle against an in-memory directory started
 * on a free port, with infrastructure.xml's directory address rewritten to point at it. The
 * service adds a person, refuses a duplicate, adds and removes values of a multi-valued attribute,
 * replaces and adds attributes, and the stored entry is checked. The entry is then deleted over a
 * separate delete connection. The test ends by checking that a removal without a connection fails,
 * and that a connect with a wrong password fails.
 */
package com.fs.is.ids;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.ids.exceptions.LDAPServiceException;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import javax.naming.NameAlreadyBoundException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

class LDAPDirectoryServiceTest
{
	static BasicAttributes person( String uid )
	{
		// The true argument makes attribute ids case-insensitive, so later lookups such as
		// "afsrole" match whatever case the directory returns.
		BasicAttributes attributes = new BasicAttributes( true );
		attributes.put( "objectClass", "inetOrgPerson" );
		attributes.put( "uid", uid );
		attributes.put( "cn", "New Customer" );
		attributes.put( "sn", "Customer" );
		return attributes;
	}

	@Test
	void adminAddsChangesAndRemovesAPerson() throws Exception
	{
		InMemoryDirectoryServer directory = servers.LdapServer.start( 0 );
		try
		{
			TestConfig.register( "infrastructure.xml", "localhost:10389", "localhost:" + directory.getListenPort() );
			LDAPDirectoryService service = new LDAPDirectoryService( "infrastructure.xml" );
			service.connect();
			service.addPerson( "newcust", person( "newcust" ) );
			// A second add of the same uid must fail with the JNDI name-already-bound error rather
			// than overwrite the entry.
			assertThrows( NameAlreadyBoundException.class, () -> service.addPerson( "newcust", person( "newcust" ) ) );
			service.addAttribute( "afsrole", "AFSCustomer", "uid=newcust" );
			service.addAttribute( "afsrole", "AFSPayer", "uid=newcust" );
			service.removeAttribute( "afsrole", "AFSCustomer", "uid=newcust" );
			service.updateAttributes( "uid=newcust", new String[][] { { "cn", "Renamed Customer" }, { "vruuid", "5550000" } } );
			Attributes stored = service.getInitialDirContext().getAttributes( "uid=newcust" );
			// Two roles added and one removed leave only AFSPayer; Collections.list turns the
			// value enumeration into a list whose toString reads "[AFSPayer]".
			assertEquals( "[AFSPayer]", java.util.Collections.list( stored.get( "afsrole" ).getAll() ).toString() );
			assertEquals( "Renamed Customer", stored.get( "cn" ).get() );
			assertEquals( "5550000", stored.get( "vruuid" ).get() );
			service.releaseConnection();

			service.connectForDelete();
			service.removePerson( "newcust" );
			assertNull( directory.getEntry( "uid=newcust,ou=customers,ou=people,o=fs" ) );
			// A new service that never connected must report the failure as LDAPServiceException.
			assertThrows( LDAPServiceException.class, () -> new LDAPDirectoryService( "infrastructure.xml" ).removePerson( "jcustomer" ) );
			service.releaseConnection();

			// Swaps the configured credentials as well, so the connect below binds with a wrong
			// password.
			TestConfig.register( "infrastructure.xml", "localhost:10389", "localhost:" + directory.getListenPort(),
				"credentials=\"adminpw\"", "credentials=\"wrong\"" );
			assertThrows( LDAPServiceException.class, () -> new LDAPDirectoryService( "infrastructure.xml" ).connect() );
		}
		finally
		{
			// Runs even when an assertion fails, so later tests see the shipped configuration and
			// the directory port is freed.
			TestConfig.reset( "infrastructure.xml" );
			directory.shutDown( true );
		}
	}
}
