/*
 * Exercises StateFactory with each of three loaders and with the monitor that expires states.
 * stateOf registers a loader under StateLoaderSession and makes a fresh state through it. It then
 * resets the configuration, so later lookups by id go through the default setup. The first test
 * stores an attribute and a profile, then reads them back by the state's id. The second runs a
 * TimeoutThread over StateFactoryMonitor and checks that states with timeout 0 leave
 * StateFactory.getStates() while an untouched state stays.
 */
package com.fs.is.state;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.user.IUserProfile;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class StateFactoryTest
{
	/**
	 * A proxy profile whose getUserID answers "jo" and every other method null. The handler is
	 * also Serializable, so the proxy itself can be serialized.
	 */
	static final IUserProfile PROFILE = (IUserProfile) Proxy.newProxyInstance( StateFactoryTest.class.getClassLoader(),
		new Class[] { IUserProfile.class }, (InvocationHandler & Serializable) ( p, m, a ) -> m.getName().equals( "getUserID" ) ? "jo" : null );

	static IState stateOf( String loader ) throws Exception
	{
		TestConfig.register( "infrastructure.xml", "StateLoaderSession", loader );
		try
		{
			// A null id asks for a new state, made by the loader registered just above.
			return StateFactory.getState( null, "infrastructure.xml" );
		}
		finally
		{
			// The reset sits in finally, so a failing getState cannot leave the test loader
			// registered for the lookups that follow.
			TestConfig.reset( "infrastructure.xml" );
		}
	}

	@Test
	void eachLoaderKeepsAttributesAndProfileUnderTheIdAcrossCalls() throws Exception
	{
		String[] loaders = { "StateLoaderSession", "StateLoaderSerialize", "StateLoaderEJB" };
		Class[] kinds = { State.class, StateSerialize.class, StateEJBHolder.class };
		for ( int i = 0; i < loaders.length; i++ )
		{
			IState state = stateOf( loaders[i] );
			assertEquals( kinds[i], state.getClass() );
			ArrayList list = new ArrayList();
			state.setAttribute( "list", list );
			((IStatePrivate) state).setUserProfile( PROFILE );
			// The list is changed after setAttribute, which tells a loader that keeps the object
			// apart from one that keeps a copy. StateSerialize reads back size 0; the other two
			// read back 1.
			list.add( "later" );

			IState again = StateFactory.getState( state.getId(), "infrastructure.xml" );
			assertEquals( state.getId(), again.getId() );
			assertEquals( "list", again.getAttributeNames().nextElement() );
			// StateSerialize keeps a copy made when the attribute was set
			assertEquals( i == 1 ? 0 : 1, ((ArrayList) again.getAttribute( "list" )).size(), loaders[i] );
			assertEquals( "jo", again.getUserProfile().getUserID() );
			again.removeAttributes();
			// After removeAttributes, a lookup by id alone finds the state with the attribute
			// gone.
			assertNull( StateFactory.getState( state.getId() ).getAttribute( "list" ) );
		}
		// With the configuration reset, a null id gives a plain State.
		assertEquals( State.class, StateFactory.getState( (String) null ).getClass() );
	}

	@Test
	void theMonitorRemovesTimedOutStatesOnTheTimeoutThread() throws Exception
	{
		IState session = stateOf( "StateLoaderSession" ), serialized = stateOf( "StateLoaderSerialize" ), ejb = stateOf( "StateLoaderEJB" );
		IState kept = StateFactory.getState( (String) null );
		// Timeout 0 makes these three due at the monitor's next pass, while kept keeps its own
		// timeout.
		session.setTimeout( 0 );
		serialized.setTimeout( 0 );
		ejb.setTimeout( 0 );
		TimeoutThread thread = new TimeoutThread( new StateFactoryMonitor(), 20 );
		thread.start();
		try
		{
			// Polls at most 250 times, 20 ms apart (about 5 s), until the serialized state has
			// gone from the map.
			for ( int i = 0; i < 250 && StateFactory.getStates().containsKey( serialized.getId() ); i++ )
				Thread.sleep( 20 );
			assertNull( StateFactory.getState( session.getId() ) );
			assertNull( StateFactory.getState( serialized.getId() ) );
			assertSame( kept, StateFactory.getState( kept.getId() ) );
			// An unknown id yields null rather than a new state.
			assertNull( StateFactory.getState( "no such id" ) );

			// stopped, then started again, the thread goes on expiring states
			thread.stop();
			// The pause gives the stopped thread time to end before start is called again on the
			// same TimeoutThread object.
			Thread.sleep( 100 );
			thread.start();
			IState later = stateOf( "StateLoaderSession" );
			later.setTimeout( 0 );
			for ( int i = 0; i < 100 && StateFactory.getStates().containsKey( later.getId() ); i++ )
				Thread.sleep( 20 );
			assertNull( StateFactory.getState( later.getId() ) );
		}
		finally
		{
			// The thread is stopped in finally, so it does not outlive a failing test.
			thread.stop();
		}
	}
}
