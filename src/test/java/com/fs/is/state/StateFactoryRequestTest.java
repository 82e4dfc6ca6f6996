/*
 * Checks StateFactory.getState(request) against one HTTP session. The first call makes a state and
 * stores its profile in the session under USERPROFILE. Later requests get that same state back
 * while they name the same user or no user at all, and a request naming another user gets a new
 * state. The second test covers the guest profile, the failure of a profile lookup, and a request
 * that has no session. Both tests change the configuration through web(...), which is reset to
 * infrastructure.xml after all tests.
 */
package com.fs.is.state;

import static com.fs.is.security.WebSecurityTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.security.NotAuthorizedException;
import com.fs.is.user.IUserAppProfile;
import com.fs.is.user.exceptions.UserProfileException;

import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** StateFactory.getState(request): the state of the HTTP session, with the profile of its user. */
class StateFactoryRequestTest
{
	@AfterAll
	static void reset()
	{
		TestConfig.reset( "infrastructure.xml" );
	}

	@Test
	void theSessionKeepsItsStateUntilAnotherUserComes() throws Exception
	{
		web();
		HttpSession session = session();
		IState state = StateFactory.getState( request( session, STAFF ) );
		assertEquals( "S1", state.getId() );
		assertEquals( "TUSER7", state.getUserProfile().getUserID() );
		assertSame( state.getUserProfile(), session.getAttribute( "USERPROFILE" ) );
		// The header gives the user in lower case, yet it still matches the profile's TUSER7, so
		// the existing state is kept.
		assertSame( state, StateFactory.getState( request( session, "getHeader sm_user", "tuser7" ) ) );
		// A request without an sm_user header keeps the state already held by the session.
		assertSame( state, StateFactory.getState( request( session ) ) );

		IState other = StateFactory.getState( request( session, "getHeader sm_user", "jcustomer" ) );
		assertNotSame( state, other );
		assertEquals( "JCUSTOMER", other.getUserProfile().getUserID() );
	}

	@Test
	void aGuestIsAuthorizedAsGuestAndAFailedProfileLeavesNoState() throws Exception
	{
		// With GuestUserProfile put in place of SULUserProfile, a request without a user still
		// gets a state, authorized as Guest.
		web( "SULUserProfile", "GuestUserProfile" );
		HttpSession session = session();
		IState guest = StateFactory.getState( request( session ) );
		assertEquals( List.of( "Guest" ), ( (IUserAppProfile) guest.getAttribute( "AUTHORIZEDAPPROLES" ) ).getAuthorizedAppRoles() );
		// Once the session holds the guest state, a later request naming a user still gets that
		// guest state back.
		assertSame( guest, StateFactory.getState( request( session, "getHeader sm_user", "jcustomer" ) ) );
		// an application whose roles leave out Guest refuses the guest
		Properties roles = new Properties();
		roles.setProperty( "admin", "AFSAdministrator" );
		assertThrows( NotAuthorizedException.class, () -> guest.getUserProfile().getAuthorizedAppRoles( roles ) );
		roles.setProperty( "guest", "Guest" );
		assertEquals( List.of( "Guest" ), guest.getUserProfile().getAuthorizedAppRoles( roles ) );

		// Without arguments, web() goes back to the default profile class, under which a request
		// with no user gets no profile.
		web();
		HttpSession refused = session();
		assertThrows( UserProfileException.class, () -> StateFactory.getState( request( refused ) ) );
		// The failed lookup leaves no STATE attribute behind, so no half-made state is kept in the
		// session.
		assertNull( refused.getAttribute( "STATE" ) );
		// getSession(false): without a session there is no state
		assertThrows( NullPointerException.class, () -> StateFactory.getState( request( null, STAFF ) ) );
	}
}
