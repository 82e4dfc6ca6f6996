/*
 * Tests authorization, VRU authentication, association lookup and the generic LDAP query against
 * an in-memory directory started once for the class, with infrastructure.xml's directory address
 * pointed at it. Most calls go through TestConfig.process with the Gateway target and return only
 * the response. on calls one service instance directly and rethrows the exception stored on its
 * command, so a single instance can be checked across successive requests. Roles and result keys
 * are compared as sets, so their order is never relied on.
 */
package com.fs.is.security;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The security services through the Gateway route of infrastructure.xml, on a directory started here. */
class DirectoryServicesTest
{
	/**
	 * Shared by all tests; started in start and shut down in stop.
	 */
	static InMemoryDirectoryServer directory;

	@BeforeAll
	static void start() throws Exception
	{
		directory = servers.LdapServer.start( 0 );
		TestConfig.register( "infrastructure.xml", "localhost:10389", "localhost:" + directory.getListenPort() );
	}

	@AfterAll
	static void stop()
	{
		TestConfig.reset( "infrastructure.xml" );
		directory.shutDown( true );
	}

	static Object gateway( String verb, Serializable request ) throws Throwable
	{
		return TestConfig.process( "infrastructure.xml", "Gateway", verb, request ).getResponse();
	}

	/** The answer of one service instance, as a caller holding it gets it. */
	static Object on( IService service, Serializable request ) throws Throwable
	{
		Command cmd = new Command();
		cmd.setConfig( "infrastructure.xml" );
		cmd.setRequest( request );
		cmd = service.processCommand( cmd );
		// Turning a stored failure back into a thrown exception lets callers use it like the
		// gateway path.
		if ( cmd.getException() != null )
			throw (Throwable) cmd.getException();
		return cmd.getResponse();
	}

	static AuthorizationRequest authorization( String userId, String dirName )
	{
		AuthorizationRequest request = new AuthorizationRequest();
		request.setUserId( userId );
		request.setAuthDirName( dirName );
		return request;
	}

	static SecurityToken authorize( String userId, String dirName ) throws Throwable
	{
		return (SecurityToken) gateway( "AuthorizationService", authorization( userId, dirName ) );
	}

	static SecurityToken vru( String vruId, String password ) throws Throwable
	{
		AuthenticationRequest request = new AuthenticationRequest();
		request.setUserId( vruId );
		request.setPW( password );
		return (SecurityToken) gateway( "VRUAuthenticationService", request );
	}

	static Set<Object> roles( SecurityToken token )
	{
		// A set makes the comparisons ignore the order of the roles.
		return new HashSet<Object>( token.getRoles() );
	}

	@Test
	void authorizationAnswersTheRolesAndForWinNTUsersNameAndMail() throws Throwable
	{
		SecurityToken staff = authorize( "TUser7", "WinNTDomain" );
		assertEquals( "TUser7", staff.getUserId() );
		assertEquals( Set.of( "AFSOpExInfrastructure", "AFSAdministrator" ), roles( staff ) );
		assertTrue( staff.isInternalPerson() );
		assertEquals( "Test", staff.getFirstName() );
		assertEquals( "User7", staff.getLastName() );
		assertEquals( "tuser7@localhost", staff.getEmail() );

		SecurityToken customer = authorize( "jcustomer", "Customers" );
		assertEquals( Set.of( "AFSCustomer" ), roles( customer ) );
		assertFalse( customer.isInternalPerson() );
		assertEquals( "", customer.getEmail() );
		// An empty directory name still finds the customer.
		assertEquals( Set.of( "AFSCustomer" ), roles( authorize( "jcustomer", "" ) ) );

		// one service asked for a WinNT user, then for a customer
		AuthorizationService service = new AuthorizationService();
		// The same instance answers a WinNT user and then a customer, so the customer's token must
		// not keep the internal flag from the call before.
		assertTrue( ( (SecurityToken) on( service, authorization( "TUser7", "WinNTDomain" ) ) ).isInternalPerson() );
		assertFalse( ( (SecurityToken) on( service, authorization( "jcustomer", "Customers" ) ) ).isInternalPerson() );
	}

	@Test
	void authorizationRefusesUsersOutsideTheChosenBaseUnknownOrWithoutRoles()
	{
		// TUser7 exists, but not under the Customers base, so the request is refused.
		assertThrows( NotAuthorizedException.class, () -> authorize( "TUser7", "Customers" ) );
		assertThrows( NotAuthorizedException.class, () -> authorize( "nobody", "" ) );
		// "*" is refused rather than matched as a wildcard.
		assertThrows( NotAuthorizedException.class, () -> authorize( "*", "" ) );
		assertThrows( NotAuthorizedException.class, () -> authorize( "ldapadmin", "" ) );
		// A null user id fails as AuthorizationException, unlike the NotAuthorizedException of an
		// unknown user.
		assertThrows( AuthorizationException.class, () -> authorize( null, "" ) );
	}

	@Test
	void vruFindsTheCustomerBindsWithThePasswordAndAnswersItsGroups() throws Throwable
	{
		SecurityToken token = vru( "5551234", "secret7" );
		// The VRU id leads to the customer entry, whose uid comes back as the user id.
		assertEquals( "jcustomer", token.getUserId() );
		assertEquals( Set.of( "VRUCustomer", "VRUBalanceInquiry" ), roles( token ) );
	}

	@Test
	void vruRefusesAWrongOrEmptyPasswordAndAnUnknownId()
	{
		assertThrows( AuthenticationException.class, () -> vru( "5551234", "wrong" ) );
		assertThrows( AuthenticationException.class, () -> vru( "5551234", "" ) );
		// An unknown VRU id fails as AuthorizationException, while a wrong or empty password fails
		// as AuthenticationException.
		assertThrows( AuthorizationException.class, () -> vru( "0000000", "secret7" ) );
	}

	@Test
	void associationAnswersUidToCnForARoleOrAUser() throws Throwable
	{
		AssociationRequest request = new AssociationRequest();
		request.setAssociation( "ACCESSCODE" );
		request.setRequestAttribute( "AFSOpExInfrastructure" );
		Map byRole = (Map) ( (AssociationResults) gateway( "GetAssociationService", request ) ).getResults();
		// The keys are uids of the associated entries and the values their cn.
		assertEquals( Set.of( "OPEXINFRA", "OPEXREPORTS" ), byRole.keySet() );
		assertEquals( "Operations exchange reports", byRole.get( "OPEXREPORTS" ) );

		request.setRequestAttribute( "TUser7" );
		assertEquals( Set.of( "OPEXREPORTS" ), ( (Map) ( (AssociationResults) gateway( "GetAssociationService", request ) ).getResults() ).keySet() );
		// one service asked twice
		GetAssociationService service = new GetAssociationService();
		// The result of the first call is ignored; the next call checks that a second, different
		// request on the same instance still returns the role's full map.
		on( service, request );
		request.setRequestAttribute( "AFSOpExInfrastructure" );
		assertEquals( byRole, ( (AssociationResults) on( service, request ) ).getResults() );
		request.setRequestAttribute( "nobody" );
		// An unknown user gives a null response, not an empty map or an exception.
		assertNull( gateway( "GetAssociationService", request ) );
		request.setRequestAttribute( " " );
		assertThrows( Exception.class, () -> gateway( "GetAssociationService", request ) );
	}

	@Test
	void genericQueryFillsEachNumberedValueIntoTheFilter() throws Throwable
	{
		GenLdapQueryRequest request = new GenLdapQueryRequest();
		request.setAssociation( "PERSON" );
		// Either value alone finds the person: here the mail address matches, and below the uid
		// matches while the mail does not.
		request.setRequestAttribute( new String[] { "nobody", "tuser7@localhost" } );
		request.setRtnAttributes( new String[] { "cn" } );
		NamingEnumeration found = ( (GenLdapQueryResults) gateway( "GenericLdapQuery", request ) ).getResults();
		SearchResult person = (SearchResult) found.next();
		assertEquals( "Test User7", person.getAttributes().get( "cn" ).get() );
		// Only the requested cn comes back; uid is left out.
		assertNull( person.getAttributes().get( "uid" ) );
		assertFalse( found.hasMore() );
		// one query asked twice
		GenericLdapQuery query = new GenericLdapQuery();
		on( query, request );
		request.setRequestAttribute( new String[] { "jcustomer", "nobody@localhost" } );
		assertEquals( "Jane Customer", ( (SearchResult) ( (GenLdapQueryResults) on( query, request ) ).getResults().next() ).getAttributes().get( "cn" ).get() );

		request.setAssociation( "" );
		// An empty association name makes the query fail.
		assertThrows( Exception.class, () -> gateway( "GenericLdapQuery", request ) );
	}
}
