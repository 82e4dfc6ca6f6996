/*
 * Checks WebSecurity, WebSecurityDevelopmentOnly, NoWebSecurity and AuthSecurity against fake
 * servlet requests and sessions built as dynamic proxies. The directory and the database are
 * started, and infrastructure.xml is pointed at the directory. The request proxy answers
 * getSession with the given session and answers any other call by looking up the method name, a
 * space and the first argument in the given pairs. The session proxy keeps its attributes in a
 * map. web, request, session and STAFF are public, so other classes can use the same setup.
 */
package com.fs.is.security;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.state.IState;
import com.fs.is.state.StateFactory;
import com.fs.is.user.IUserAppProfile;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web security classes and AuthSecurity on requests of the user of its header or parameter. */
public class WebSecurityTest
{
	static InMemoryDirectoryServer directory;

	/**
	 * Starts the directory and the database (once) and registers infrastructure.xml pointed at the
	 * directory, with each (text, replacement) pair applied too.
	 */
	public static void web( String... pairs ) throws Exception
	{
		// The directory is started only on the first call and reused afterwards; the configuration
		// is registered again on every call.
		if ( directory == null )
			directory = servers.LdapServer.start( 0 );
		weblogic.jdbc.H2DataSource.start( true );
		// The directory address pair is appended after the caller's pairs, so one registration
		// carries all of them.
		String[] all = Arrays.copyOf( pairs, pairs.length + 2 );
		all[pairs.length] = "localhost:10389";
		all[pairs.length + 1] = "localhost:" + directory.getListenPort();
		TestConfig.register( "infrastructure.xml", all );
	}

	/** A request in the session (none when null) answering "getHeader NAME", "getParameter NAME", "getAttribute NAME" from the pairs. */
	public static HttpServletRequest request( HttpSession session, String... pairs )
	{
		Map<String, Object> values = new HashMap<>();
		for ( int i = 0; i < pairs.length; i += 2 )
			values.put( pairs[i], pairs[i + 1] );
		return (HttpServletRequest) Proxy.newProxyInstance( WebSecurityTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
			( p, m, a ) -> m.getName().equals( "getSession" ) ? session : values.get( m.getName() + " " + ( a == null ? "" : a[0] ) ) );
	}

	public static HttpSession session()
	{
		Map<Object, Object> attributes = new HashMap<>();
		return (HttpSession) Proxy.newProxyInstance( WebSecurityTest.class.getClassLoader(), new Class[] { HttpSession.class },
			( p, m, a ) -> switch ( m.getName() )
			{
				// getId always answers "S1"; every method not listed is answered as a map lookup
				// of its first argument, as getAttribute needs.
				case "getId" -> "S1";
				case "setAttribute" -> attributes.put( a[0], a[1] );
				case "removeAttribute" -> attributes.remove( a[0] );
				default -> attributes.get( a[0] );
			} );
	}

	/**
	 * Header pairs for TUser7 in WinNTDomain, who has two roles and a mail address in the
	 * directory.
	 */
	public static final String[] STAFF = { "getHeader sm_user", "TUser7", "getHeader sm_authdirname", "WinNTDomain" };

	@BeforeAll
	static void start() throws Exception
	{
		web();
	}

	@AfterAll
	static void reset()
	{
		TestConfig.reset( "infrastructure.xml" );
	}

	@Test
	void eachSecurityAnswersTheTokenOfTheRequestUser() throws Exception
	{
		SecurityToken staff = new WebSecurity().getAttributes( request( null, STAFF ) );
		assertEquals( Set.of( "AFSOpExInfrastructure", "AFSAdministrator" ), new HashSet<Object>( staff.getRoles() ) );
		assertEquals( "tuser7@localhost", staff.getEmail() );
		// WebSecurityDevelopmentOnly takes the user from the sm_user parameter, NoWebSecurity here
		// from the header.
		assertEquals( List.of( "AFSCustomer" ), new WebSecurityDevelopmentOnly().getAttributes( request( null, "getParameter sm_user", "jcustomer" ) ).getRoles() );
		assertEquals( List.of( "AFSCustomer" ), new NoWebSecurity().getAttributes( request( null, "getHeader sm_user", "jcustomer" ) ).getRoles() );
		// With the GUEST attribute set, the user comes from the parameter and the only role is
		// GUEST.
		SecurityToken guest = new NoWebSecurity().getAttributes( request( null, "getAttribute GUEST", "yes", "getParameter sm_user", "visitor" ) );
		assertEquals( "visitor", guest.getUserId() );
		assertEquals( List.of( "GUEST" ), guest.getRoles() );
	}

	@Test
	void aRequestWithoutUserOrAUserWithoutRolesIsRefused()
	{
		// WebSecurity does not take the user from a parameter, so only the header is read.
		assertThrows( NotAuthenticatedException.class, () -> new WebSecurity().getAttributes( request( null, "getParameter sm_user", "jcustomer" ) ) );
		// A blank user counts as no user at all.
		assertThrows( NotAuthenticatedException.class, () -> new WebSecurityDevelopmentOnly().getAttributes( request( null, "getParameter sm_user", " " ) ) );
		assertThrows( NotAuthenticatedException.class, () -> new NoWebSecurity().getAttributes( request( null, "getAttribute GUEST", "yes" ) ) );
		// ldapadmin has no roles, so it is refused as not authorized rather than not
		// authenticated.
		assertThrows( NotAuthorizedException.class, () -> new WebSecurity().getAttributes( request( null, "getHeader sm_user", "ldapadmin" ) ) );
	}

	@Test
	void authorizeKeepsTheApplicationRolesOfTheUserInTheState() throws Exception
	{
		HttpServletRequest request = request( session(), STAFF );
		new AuthSecurity().authorize( request, "infrastructure.xml" );
		// The state is reached through the request's session, where authorize stored the roles.
		IState state = StateFactory.getState( request );
		IUserAppProfile roles = (IUserAppProfile) state.getAttribute( "AUTHORIZEDAPPROLES" );
		assertEquals( Set.of( "AFSOpExInfrastructure", "AFSAdministrator" ), new HashSet<Object>( roles.getAuthorizedAppRoles() ) );
		assertEquals( "Test", state.getUserProfile().getFirstName() );
	}

	@Test
	void authorizeRefusesAUserWithoutApplicationRolesAndAnUnnamedConfig()
	{
		assertThrows( NotAuthorizedException.class, () -> new AuthSecurity().authorize( request( session(), "getHeader sm_user", "jcustomer" ), "infrastructure.xml" ) );
		// An empty config name fails as AuthorizationException.
		assertThrows( AuthorizationException.class, () -> new AuthSecurity().authorize( request( session(), STAFF ), "" ) );
	}
}
