/*
 * Runs the address verbs of section Gateway in address.xml through ServiceClient against an HTTP
 * server the test starts itself. It checks the corrected fields of each response and the
 * AddressException raised for an address or zip the service rejects. It also checks the exception
 * a processor returns inside the command when the command has no config name.
 */
package com.fs.is.address;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AddressServicesTest
{
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; the bound port is read back from the server's
		// address on the next line.
		server = usps.WebToolsServer.start( 0 );
		// Every localhost:7080 in the shipped address.xml is rewritten to that port, so the
		// processors reach this server.
		TestConfig.register( "address.xml", "localhost:7080", "localhost:" + server.getAddress().getPort() );
	}

	@AfterAll
	static void stop()
	{
		TestConfig.reset( "address.xml" );
		server.stop( 0 );
	}

	/**
	 * Goes through TestConfig.process, so the command takes the same path as any other caller's.
	 */
	static Command gateway( String verb, Request request ) throws Throwable
	{
		return TestConfig.process( "address.xml", "Gateway", verb, request );
	}

	@Test
	void validationAnswersTheCorrectedAddress() throws Throwable
	{
		AddressValidationRequest request = new AddressValidationRequest();
		// The & and # come back inside the upper-cased firm name, so they survive both the request
		// and the parsed reply.
		request.put( "FirmName", "Smith & Sons #2" );
		request.put( "Address1", "" );
		request.put( "Address2", "150 main street" );
		request.put( "City", "Cheshire" );
		request.put( "State", "ct" );
		request.put( "Zip5", "" );
		request.put( "Zip4", "" );
		AddressValidationResponse response = (AddressValidationResponse) gateway( "AddressValidation", request ).getResponse();
		assertEquals( "SMITH & SONS #2", response.get( response.FirmName ) );
		// The reply upper-cases and abbreviates: 150 main street becomes 150 MAIN ST, and Zip5 and
		// Zip4 are filled in although they were sent empty.
		assertEquals( "150 MAIN ST", response.get( response.Address2 ) );
		assertEquals( "CHESHIRE", response.get( response.City ) );
		assertEquals( "06410", response.get( response.Zip5 ) );
		assertEquals( "2504", response.get( response.Zip4 ) );
	}

	@Test
	void zipCodeLookupAnswersZip5AndZip4() throws Throwable
	{
		ZipCodeLookupRequest request = new ZipCodeLookupRequest();
		request.put( "Address1", "" );
		request.put( "Address2", "350 West 34th Street" );
		request.put( "City", "New York" );
		request.put( "State", "NY" );
		ZipCodeLookupResponse response = (ZipCodeLookupResponse) gateway( "ZipCodeLookup", request ).getResponse();
		assertEquals( "10001", response.get( response.Zip5 ) );
		assertEquals( "2062", response.get( response.Zip4 ) );
		assertEquals( "350 W 34TH ST", response.get( response.Address2 ) );
	}

	@Test
	void cityStateLookupAnswersCityAndState() throws Throwable
	{
		CityStateLookupRequest request = new CityStateLookupRequest();
		request.setZip5( "60601" );
		CityStateLookupResponse response = (CityStateLookupResponse) gateway( "CityStateLookup", request ).getResponse();
		assertEquals( "CHICAGO", response.get( response.City ) );
		assertEquals( "IL", response.get( response.State ) );
	}

	@Test
	void whatTheServiceDoesNotKnowIsAnAddressException()
	{
		ZipCodeLookupRequest address = new ZipCodeLookupRequest();
		address.put( "Address1", "" );
		address.put( "Address2", "400 Main St" );
		address.put( "City", "Cheshire" );
		address.put( "State", "CT" );
		// AddressParser turns the reply's Error element into an AddressException whose message
		// holds the Description, here Address Not Found.
		Throwable unknown = assertThrows( AddressException.class, () -> gateway( "ZipCodeLookup", address ) );
		assertTrue( unknown.getMessage().contains( "Address Not Found" ), unknown.getMessage() );

		CityStateLookupRequest zip = new CityStateLookupRequest();
		zip.setZip5( "99999" );
		unknown = assertThrows( AddressException.class, () -> gateway( "CityStateLookup", zip ) );
		assertTrue( unknown.getMessage().contains( "Invalid Zip Code" ), unknown.getMessage() );
	}

	@Test
	void withoutAConfigFileNameTheCommandCarriesAnAddressException() throws Throwable
	{
		Command cmd = new Command();
		CityStateLookupRequest request = new CityStateLookupRequest();
		request.setZip5( "06410" );
		cmd.setRequest( request );
		// Called directly rather than through ServiceClient, the processor puts the failure into
		// the command instead of throwing it.
		Command rtn = new CityStateLookupProcessor().processCommand( cmd );
		assertTrue( rtn.getException() instanceof AddressException, String.valueOf( rtn.getException() ) );
		assertNull( rtn.getResponse() );
	}
}
