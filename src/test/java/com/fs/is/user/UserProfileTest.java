/*
 * Tests UserProfileManager against infrastructure.xml. createUserProfile builds the configured
 * profile class from a request's sm_user header or from STAFF. fillUserProfile adds the IDS
 * attributes, saveUserProfile writes the profile back, and unregisterFeatures deletes feature
 * rows. web() and the IDS database are set up once for all tests. Before each test the JCUSTOMER
 * rows are deleted and inserted again, so one test's saves cannot reach the next.
 */
package com.fs.is.user;

import static com.fs.is.ids.IdsTest.count;
import static com.fs.is.security.WebSecurityTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.ids.IdsTest;
import com.fs.is.user.exceptions.UserProfileException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Profiles of the class named in infrastructure.xml, for the directory's users, with data in IDS for outside users. */
class UserProfileTest
{
	static final String CONFIG = "infrastructure.xml";
	/**
	 * A single manager shared by every test.
	 */
	static final UserProfileManager manager = new UserProfileManager();

	@BeforeAll
	static void start() throws Exception
	{
		web();
		IdsTest.database();
	}

	@AfterAll
	static void reset()
	{
		TestConfig.reset( CONFIG );
	}

	@BeforeEach
	void rows() throws Exception
	{
		try ( Connection con = DriverManager.getConnection( IdsTest.url ) )
		{
			// VETTING_USER rows are deleted but never inserted again, so JCUSTOMER has no vetting
			// keys.
			for ( String table : new String[] { "REGISTRATION_INFO", "USER_FEATURE", "VETTING_USER" } )
				con.createStatement().execute( "delete from GSUL." + table + " where USER_ID = 'JCUSTOMER'" );
			// USER_ATTRIBUTE names its key column USERID, not USER_ID as the other tables do.
			con.createStatement().execute( "delete from GSUL.USER_ATTRIBUTE where USERID = 'JCUSTOMER'" );
			// The NULL middle initial here is why getMiddleInitial reads null in the first test.
			con.createStatement().execute( "insert into GSUL.REGISTRATION_INFO values ('JCUSTOMER', 'Jo', 'Customer', NULL, 'jo@localhost', 'pet', 'rex')" );
			con.createStatement().execute( "insert into GSUL.USER_FEATURE values ('JCUSTOMER', 'BILLING')" );
			con.createStatement().execute( "insert into GSUL.USER_ATTRIBUTE values ('JCUSTOMER', 'accountnumber', '42')" );
		}
	}

	static IUserProfile customer() throws Exception
	{
		// With a null session, the profile comes from the sm_user header alone.
		return manager.createUserProfile( request( null, "getHeader sm_user", "jcustomer" ), CONFIG );
	}

	@Test
	void theConfiguredProfileFillsItselfFromTheTokenAndForOutsideUsersFromIds() throws Exception
	{
		IUserProfile customer = customer();
		assertEquals( SULUserProfile.class, customer.getClass() );
		assertEquals( "JCUSTOMER", customer.getUserID() );
		assertEquals( "Jo", customer.getFirstName() );
		assertNull( customer.getMiddleInitial() );
		assertEquals( "rex", customer.getSecurityPhraseAnswer() );
		assertEquals( List.of( "BILLING" ), customer.getFeatureList() );

		// TUSER7 has no USER_FEATURE rows, so the feature list is empty, not null.
		IUserProfile staff = manager.createUserProfile( request( null, STAFF ), CONFIG );
		assertEquals( "TUSER7", staff.getUserID() );
		assertEquals( "User7", staff.getLastName() );
		assertEquals( List.of(), staff.getFeatureList() );

		// A request without a user cannot yield a profile, and createUserProfile throws.
		assertThrows( UserProfileException.class, () -> manager.createUserProfile( request( null ), CONFIG ) );
		web( "SULUserProfile", "STUserProfile" );
		try
		{
			IUserProfile token = manager.createUserProfile( request( null, STAFF ), CONFIG );
			// With STUserProfile the id keeps the token's case, TUser7, and no name is filled in.
			assertEquals( "TUser7", token.getUserID() );
			assertEquals( 2, token.getRoles().size() );
			assertNull( token.getFirstName() );
		}
		finally
		{
			// The default profile class is restored in finally, so a failure cannot leave
			// STUserProfile in place.
			web();
		}
	}

	@Test
	void attributesAreFilledAndSavedAndFeaturesUnregisteredThroughIds() throws Throwable
	{
		// fillUserProfile adds the USER_ATTRIBUTE rows as properties to the profile that
		// createUserProfile read.
		IUserProfile customer = manager.fillUserProfile( customer(), CONFIG );
		assertEquals( "42", customer.getProperty( "accountnumber" ) );
		customer.setLastName( "Smith" );
		customer.setProperty( "paperless", "Y" );
		manager.saveUserProfile( customer, CONFIG );
		// LAST_NAME is updated while FIRST_NAME keeps its stored value.
		assertEquals( 1, count( "select count(*) from GSUL.REGISTRATION_INFO where USER_ID = 'JCUSTOMER' and LAST_NAME = 'Smith' and FIRST_NAME = 'Jo'" ) );
		assertEquals( 1, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'JCUSTOMER' and ATTRIBUTE_NAME = 'paperless' and ATTRIBUTE_VALUE = 'Y'" ) );
		// accountnumber was saved unchanged, and the count of exactly 1 shows no duplicate row was
		// added.
		assertEquals( 1, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'JCUSTOMER' and ATTRIBUTE_NAME = 'accountnumber' and ATTRIBUTE_VALUE = '42'" ) );

		// the fields saved while unset are read back empty
		assertEquals( "", manager.fillUserProfile( customer(), CONFIG ).getProperty( "nickname" ) );
		// NONE has no row, yet the call still removes BILLING and succeeds.
		manager.unregisterFeatures( customer, new String[] { "BILLING", "NONE" }, CONFIG );
		assertEquals( 0, count( "select count(*) from GSUL.USER_FEATURE where USER_ID = 'JCUSTOMER'" ) );
		// the gateway answers the response the profile reads
		customer.getVettingKeys( CONFIG );

		// a feature with no fields in the configuration
		try ( Connection con = DriverManager.getConnection( IdsTest.url ) )
		{
			// CHECKING is added after the save, as a feature with no fields in the configuration.
			con.createStatement().execute( "insert into GSUL.USER_FEATURE values ('JCUSTOMER', 'CHECKING')" );
		}
		// Filling still succeeds with that feature present and returns the stored attribute.
		assertEquals( "42", manager.fillUserProfile( customer(), CONFIG ).getProperty( "accountnumber" ) );
	}
}
