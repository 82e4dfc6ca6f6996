/*
 * Runs IDS queries, named by string, through IdsTest.ids against the GSUL tables. The rows for U1
 * and O'NEIL are inserted once before all tests. The readers show that records are numbered from 1
 * and that an unknown user gives zero records. setMaxRows caps the number of rows a query returns,
 * and the writers report through getRowCount how many rows they changed.
 */
package com.fs.is.user.data;

import static com.fs.is.ids.IdsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.ids.DataAccessRequest;
import com.fs.is.ids.IdsTest;
import com.fs.is.ids.MutableDataAccessResponse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserDataTest
{
	@BeforeAll
	static void rows() throws Exception
	{
		IdsTest.database();
		try ( Connection con = DriverManager.getConnection( url ) )
		{
			con.createStatement().execute( "insert into GSUL.REGISTRATION_INFO values ('U1', 'Ann', 'Lee', 'M', 'ann@localhost', 'pet', 'rex')" );
			con.createStatement().execute( "insert into GSUL.USER_FEATURE values ('U1', 'BILLING'), ('U1', 'REPORTS')" );
			con.createStatement().execute( "insert into GSUL.USER_ATTRIBUTE values ('U1', 'color', 'red'), ('U1', 'size', 'L')" );
			// The doubled quote inserts the id O'NEIL, which is later looked up through a
			// parameter holding a bare quote.
			con.createStatement().execute( "insert into GSUL.VETTING_USER values ('U1', 'K1'), ('U1', 'K2'), ('O''NEIL', 'K3')" );
		}
	}

	@Test
	void readersAnswerTheRowsOfTheUser() throws Throwable
	{
		// Each query takes what it needs from this one map; ATTRIBUTE_NAME picks the size row for
		// GetSpecifiedUserAttribute.
		DataAccessRequest u1 = new DataAccessRequest( params( "USER_ID", "U1", "ATTRIBUTE_NAME", "size" ) );
		Map base = ids( "GetBaseUserProfile", u1 ).getRecord( 1 );
		assertEquals( "Ann", base.get( "FIRST_NAME" ) );
		assertEquals( "rex", base.get( "PASSWORD_PHRASE_ANSWER" ) );
		assertEquals( 2, ids( "GetUserFeatures", u1 ).getNumberOfRecords() );
		MutableDataAccessResponse attrs = ids( "GetAttrsForUserProfile", u1 );
		assertEquals( 2, attrs.getNumberOfRecords() );
		// With two attribute rows, getRecord(2) is the last record, because numbering starts at 1.
		assertNotNull( attrs.getRecord( 2 ).get( "ATTRIBUTE_VALUE" ) );
		assertEquals( "L", ids( "GetSpecifiedUserAttribute", u1 ).getRecord( 1 ).get( "ATTRIBUTE_VALUE" ) );
		// A user with no rows gives a response with 0 records, not an error.
		assertEquals( 0, ids( "GetUserFeatures", new DataAccessRequest( params( "USER_ID", "NOBODY" ) ) ).getNumberOfRecords() );
	}

	@Test
	void vettingKeysAreLimitedByMaxRows() throws Throwable
	{
		assertEquals( 2, ids( "GetVettingKey", new DataAccessRequest( params( "USER_ID", "U1" ) ) ).getNumberOfRecords() );
		DataAccessRequest one = new DataAccessRequest( params( "USER_ID", "U1" ) );
		// A cap of 1 drops one of U1's two keys.
		one.setMaxRows( 1 );
		assertEquals( 1, ids( "GetVettingKey", one ).getNumberOfRecords() );
		// The quote in O'NEIL reaches the query intact and finds K3.
		assertEquals( "K3", ids( "GetVettingKey", new DataAccessRequest( params( "USER_ID", "O'NEIL" ) ) ).getRecord( 1 ).get( "KEY" ) );
	}

	@Test
	void writersCountTheRowsTheyTouch() throws Throwable
	{
		try ( Connection con = DriverManager.getConnection( url ) )
		{
			// Only USER_ID and FIRST_NAME are set, so the save has an existing row to update.
			con.createStatement().execute( "insert into GSUL.REGISTRATION_INFO (USER_ID, FIRST_NAME) values ('U2', 'Bob')" );
		}
		Map profile = params( "USER_ID", "U2", "FIRST_NAME", "Rob", "LAST_NAME", "Ray", "EMAIL_ADDRESS", "rob@localhost" );
		assertEquals( 1, ids( "SaveCoreUserProfile", new DataAccessRequest( profile ) ).getRowCount() );
		// MIDDLE_INITIAL was not among the parameters and is null after the save.
		assertEquals( 1, count( "select count(*) from GSUL.REGISTRATION_INFO where USER_ID = 'U2' and FIRST_NAME = 'Rob' and MIDDLE_INITIAL is null" ) );

		assertEquals( 1, ids( "InsertUsersFeatureAttributes", new DataAccessRequest( params( "USER_ID", "U2", "color", "green" ) ) ).getRowCount() );
		// Two attributes count 2 rows: color changes from green to blue and size is added, which
		// leaves exactly two rows for U2.
		assertEquals( 2, ids( "SaveUsersFeatureAttributes", new DataAccessRequest( params( "USER_ID", "U2", "color", "blue", "size", "S" ) ) ).getRowCount() );
		assertEquals( 1, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'U2' and ATTRIBUTE_NAME = 'color' and ATTRIBUTE_VALUE = 'blue'" ) );
		assertEquals( 2, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'U2'" ) );
	}
}
