/*
 * Sends one verb with its request to the Gateway target through a ServiceClientJSP bean. The same
 * bean is used twice: first with only configuration and target set, when the send has to fail,
 * then again after originator and security token are added.
 */
package com.fs.is.serviceclientjsp;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.security.SecurityToken;
import com.fs.is.user.request.GetVettingKeyRequest;
import com.fs.is.user.result.GetVettingKeyResponse;

import org.junit.jupiter.api.Test;

class ServiceClientJSPTest
{
	@Test
	void theBeanSendsTheVerbAndRequestOnceConfigTargetAndOriginatorAreSet() throws Throwable
	{
		weblogic.jdbc.H2DataSource.start( true );
		ServiceClientJSP bean = new ServiceClientJSP();
		bean.setConfiguration( "infrastructure.xml" );
		bean.setTarget( "Gateway" );
		GetVettingKeyRequest request = new GetVettingKeyRequest();
		request.setUserID( "NOKEYS" );
		// Only the configuration and the target are set here, and the ServiceException shows that
		// those two alone are not enough to send.
		assertThrows( ServiceException.class, () -> bean.processCommand( "GetVettingKeys", request ) );

		bean.setOriginator( "jsp" );
		bean.setSecurityToken( new SecurityToken( "jo" ) );
		// NOKEYS has no vetting rows, so the answer is an empty key list of size 0 and not a
		// failure.
		assertEquals( 0, ( (GetVettingKeyResponse) bean.processCommand( "GetVettingKeys", request ).getResponse() ).getKey().size() );
	}
}
