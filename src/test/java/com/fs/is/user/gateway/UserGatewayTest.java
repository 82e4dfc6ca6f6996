/*
 * Sends requests through the Gateway route of infrastructure.xml with TestConfig.process and
 * unwraps each reply with getResponse. The vetting keys for GW1 are inserted once before all
 * tests. The first test reads those keys, saves an attribute and reads it back. The second gives
 * each verb a request of the wrong type and checks what each service throws.
 */
package com.fs.is.user.gateway;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.ids.IdsTest;
import com.fs.is.user.exception.UserAttributeRegistrationException;
import com.fs.is.user.exceptions.GetVettingKeyException;
import com.fs.is.user.request.GetVettingKeyRequest;
import com.fs.is.user.request.UserAttributeRequest;
import com.fs.is.user.request.UserAttributesRequest;
import com.fs.is.user.result.GetVettingKeyResponse;
import com.fs.is.user.result.UserAttributesResponse;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The user services of the Gateway route of infrastructure.xml, on the IDS database. */
class UserGatewayTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		IdsTest.database();
		try ( Connection con = DriverManager.getConnection( IdsTest.url ) )
		{
			con.createStatement().execute( "insert into GSUL.VETTING_USER values ('GW1', 'K7'), ('GW1', 'K8')" );
		}
	}

	static Object gateway( String verb, Serializable request ) throws Throwable
	{
		// Declared to throw Throwable, so each service's exception reaches assertThrows as thrown.
		return TestConfig.process( "infrastructure.xml", "Gateway", verb, request ).getResponse();
	}

	@Test
	void eachServiceAnswersFromIds() throws Throwable
	{
		GetVettingKeyRequest keys = new GetVettingKeyRequest();
		keys.setUserID( "GW1" );
		// The keys go into a HashSet because their order is not fixed.
		assertEquals( Set.of( "K7", "K8" ), new HashSet<Object>( ( (GetVettingKeyResponse) gateway( "GetVettingKeys", keys ) ).getKey() ) );

		UserAttributeRequest save = new UserAttributeRequest();
		// USER_ID travels as an ordinary attribute, beside the attribute being saved.
		save.setAttribute( "USER_ID", "GW1" );
		save.setAttribute( "nickname", "Gee" );
		assertEquals( Boolean.TRUE, gateway( "UserAttributeRegistration", save ) );

		UserAttributesRequest read = new UserAttributesRequest();
		read.setUserID( "GW1" );
		Map[] attributes = ( (UserAttributesResponse) gateway( "UserAttributesRetrievalService", read ) ).getUserAttributes();
		// GW1's only attribute row is the one saved just above, so exactly one map comes back.
		assertEquals( 1, attributes.length );
		assertEquals( "Gee", attributes[0].get( "ATTRIBUTE_VALUE" ) );
	}

	@Test
	void failuresComeBackAsTheExceptionsOfTheServices()
	{
		// The first two services answer a wrong request type with their own exceptions, while the
		// retrieval service lets the ClassCastException through.
		assertThrows( GetVettingKeyException.class, () -> gateway( "GetVettingKeys", new UserAttributesRequest() ) );
		assertThrows( UserAttributeRegistrationException.class, () -> gateway( "UserAttributeRegistration", new UserAttributesRequest() ) );
		assertThrows( ClassCastException.class, () -> gateway( "UserAttributesRetrievalService", new GetVettingKeyRequest() ) );
	}
}
