/*
 * Checks the audit service against the database that IdsTest sets up. It covers records landing in
 * three tables, records falling back to the console when audit.xml names a pool that does not
 * exist, and queryaudit answers rebuilt from the tables. It also checks that dates use the 24-hour
 * clock and that the auditBean form with AuditBI publishes its results into request attributes.
 */
package com.fs.is.audit;

import static com.fs.is.ids.IdsTest.count;
import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.ids.IdsTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AuditTest
{
	/**
	 * 2500 characters, which the service splits into blocks of 999: 999 a, 999 b and 502 c, one
	 * block per letter.
	 */
	static final String LONG = "a".repeat( 999 ) + "b".repeat( 999 ) + "c".repeat( 502 );

	@BeforeAll
	static void database() throws Exception
	{
		IdsTest.database();
	}

	static void record( String app, String event, String message, String... fields ) throws Throwable
	{
		AuditHelper helper = new AuditHelper( app );
		helper.setValue( "event_name", event );
		helper.setValue( "function_name", "checkout" );
		helper.setValue( "user_name", "ann" );
		helper.setValue( "auditmessage", message );
		for ( int i = 0; i < fields.length; i += 2 )
			helper.addUserDefinedItem( fields[i], fields[i + 1] );
		helper.process();
	}

	/** Sends an event to a verb of section AUDIT in audit.xml, as AuditHelper sends addaudit. */
	static void record( String verb, String app, String event, String message ) throws Throwable
	{
		AuditInsertMessage insert = new AuditInsertMessage( app );
		insert.setValue( "event_name", event );
		insert.setValue( "function_name", "checkout" );
		insert.setValue( "user_name", "ann" );
		insert.setValue( "auditmessage", message );
		TestConfig.process( "audit.xml", "AUDIT", verb, insert );
	}

	static Vector query( AuditQueryMessage message ) throws Throwable
	{
		Command cmd = new Command();
		cmd.setConfig( "audit.xml" );
		cmd.setTarget( "AUDIT" );
		cmd.setVerb( "queryaudit" );
		cmd.setRequest( message );
		return (Vector) new ServiceClient().processCommand( cmd ).getResponse();
	}

	@Test
	void recordLandsInTheThreeTablesWithItsMessageInBlocks() throws Throwable
	{
		record( "Billing", "paid", LONG, "ACCOUNT", "42", "BRANCH", "N1", "ACCOUNT", "43" );
		// The role is never set, yet it is stored as an empty string rather than NULL.
		assertEquals( 1, count( "select count(*) from GAUD.AUDIT_EVENTS where APPLICATION_NAME = 'Billing' and EVENT_NAME = 'paid'"
			+ " and FUNCTION_NAME = 'checkout' and USER_NAME = 'ann' and USER_ROLE = ''" ) );
		// This subquery works with = only while one Billing event exists, which holds because the
		// other test's Billing records never reach the tables.
		String id = "(select AUDIT_ID from GAUD.AUDIT_EVENTS where APPLICATION_NAME = 'Billing')";
		assertEquals( 3, count( "select count(*) from GAUD.AUDIT_MESSAGE where AUDIT_ID = " + id ) );
		// count hands back the query's single number, here the length of the third block: 2500 -
		// 999 - 999 = 502.
		assertEquals( 502, count( "select length(MESSAGE_TEXT) from GAUD.AUDIT_MESSAGE where MESSAGE_SEQUENCE = 3 and AUDIT_ID = " + id ) );
		// ACCOUNT given twice makes one row: the later value 43 replaces 42 and keeps the first
		// position, FIELD_SEQUENCE 1.
		assertEquals( 2, count( "select count(*) from GAUD.AUDIT_USER_DEFINED where AUDIT_ID = " + id ) );
		assertEquals( 1, count( "select count(*) from GAUD.AUDIT_USER_DEFINED where FIELD_VALUE = '43' and FIELD_SEQUENCE = 1 and AUDIT_ID = " + id ) );
	}

	@Test
	void withoutDatabaseTheRecordIsLoggedAndNotified() throws Throwable
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try
		{
			// The fallback lines reach System.out, so redirecting it captures them.
			System.setOut( new PrintStream( log, true ) );
			// The quotes make the replacement hit only the quoted pool name in the copy of
			// audit.xml.
			TestConfig.register( "audit.xml", "\"ISDataSource\"", "\"NoSuchPool\"" );
			record( "Billing", "unlogged", "no db", "ACCOUNT", "7" );
			assertTrue( log.toString().contains( "WARNING audit.xml" ), log.toString() );
			// The line gives application, event, function and user, then null for the field left
			// unset, then the message.
			assertTrue( log.toString().contains( ": Billing unlogged checkout ann null no db " ) );

			record( "addauditnotify", "Billing", "notified", "no db" );
			assertTrue( log.toString().contains( "Billing notified checkout ann null no db " ) );
			// The notify verb also registers a paging object for the failure, named Audit:NO_DB.
			assertTrue( log.toString().contains( "PagingObject registered for Audit:NO_DB" ), log.toString() );

			// With the override removed, the shipped audit.xml is read again.
			TestConfig.reset( "audit.xml" );
			record( "addauditdvlp", "Billing", "developed", "to debug" );
			assertTrue( log.toString().contains( "Audit Message = Billing developed checkout ann null to debug " ) );
		}
		finally
		{
			// Restored in finally, so a failed assertion leaves neither the redirected output nor
			// the broken config to later tests.
			System.setOut( out );
			TestConfig.reset( "audit.xml" );
		}
		// None of the three events reached AUDIT_EVENTS, including the one sent under the shipped
		// config.
		assertEquals( 0, count( "select count(*) from GAUD.AUDIT_EVENTS where EVENT_NAME in ('unlogged', 'notified', 'developed')" ) );
	}

	@Test
	void queryAnswersEventsWithTheirMessagesAndFields() throws Throwable
	{
		record( "Orders", "shipped", LONG, "BRANCH", "N1", "NOTE", "fragile", "ACCOUNT", "42" );
		record( "Orders", "shipped", "short", "ACCOUNT", "43" );
		record( "Orders", "returned", "other" );
		try ( Connection con = DriverManager.getConnection( IdsTest.url ) )
		{
			// A row with a fixed timestamp and no message or fields, for the date window queried
			// below.
			con.createStatement().execute( "insert into GAUD.AUDIT_EVENTS (AUDIT_TIMESTAMP, APPLICATION_NAME, EVENT_NAME)"
				+ " values ('2020-03-04 14:05:09', 'Orders', 'afternoon')" );
		}
		AuditQueryMessage shipped = new AuditQueryMessage( "Orders" );
		shipped.setValue( "event_name", "shipped" );
		Vector found = query( shipped );
		assertEquals( 2, found.size() );
		// The test relies on the LONG event coming back first.
		AuditInsertMessage first = (AuditInsertMessage) found.get( 0 );
		// The blocks are joined back with two spaces after each one, the last included.
		assertEquals( "a".repeat( 999 ) + "  " + "b".repeat( 999 ) + "  " + "c".repeat( 502 ) + "  ", first.getValue( "auditmessage" ) );
		// The event answers ten names in a fixed order, with empty values for the ones it never
		// recorded.
		assertEquals( Arrays.asList( "ACCOUNT", "BRANCH", "AMOUNT", "CURRENCY", "CHANNEL", "CLERK", "REGION", "STATUS", "ORDER_ID", "NOTE" ),
			Arrays.asList( first.getUserDefinedNames() ) );
		assertEquals( Arrays.asList( "42", "N1", "", "", "", "", "", "", "", "fragile" ), Arrays.asList( first.getUserDefinedValues() ) );

		// A user-defined item on a query narrows it to events holding that value, which leaves
		// only the second shipped event.
		shipped.addUserDefinedItem( "ACCOUNT", "43" );
		found = query( shipped );
		assertEquals( 1, found.size() );
		assertEquals( "short  ", ( (AuditMessage) found.get( 0 ) ).getValue( "auditmessage" ) );

		AuditQueryMessage like = new AuditQueryMessage( "Orders" );
		like.setValue( "event_name", "%r%" );
		like.setOperator( "event_name", "like" );
		// Dates are written month/day/year:hour:minute:second. This ten-minute window holds only
		// the inserted afternoon row; returned also contains an r but was recorded at the current
		// time.
		like.setValue( "startdate", "03/04/2020:14:00:00" );
		like.setValue( "enddate", "03/04/2020:14:10:00" );
		found = query( like );
		assertEquals( 1, found.size() );
		// currentdate drops leading zeros: 14:05:09 on 03/04/2020 becomes 3/4/2020:14:5:9.
		assertEquals( "3/4/2020:14:5:9", ( (AuditMessage) found.get( 0 ) ).getValue( "currentdate" ) );
		// an event recorded without a message has no message text
		assertEquals( "", ( (AuditMessage) found.get( 0 ) ).getValue( "auditmessage" ) );
	}

	@Test
	void datesAreOfThe24HourClockAndOperatorsAreKnownOnes() throws Throwable
	{
		Calendar noon = Calendar.getInstance();
		noon.setTime( new AuditDateUtility().getDateTimeFromStringFormattedWithSlashes( "03/04/2020:12:30:00" ) );
		// 12:30 parses to hour 12, not 0, which shows the hour is read on the 24-hour clock.
		assertEquals( 12, noon.get( Calendar.HOUR_OF_DAY ) );
		Calendar now = Calendar.getInstance();
		String written = new AuditDateUtility().getDateTimeFormatWithSlashes();
		// The written date carries the unpadded 24-hour hour, for example :9: at 9 a.m. or :21: at
		// 9 p.m.
		assertTrue( written.contains( ":" + now.get( Calendar.HOUR_OF_DAY ) + ":" ), written );

		AuditQueryMessage message = new AuditQueryMessage( "Orders" );
		message.setValue( "event_name", "%" );
		message.setOperator( "event_name", "LIKE" );
		message.setOperator( "event_name", "!=" );
		// After both operator calls, the query answers no events for the value %.
		assertEquals( 0, query( message ).size() );

		message.setValue( "startdate", "yesterday" );
		// A start date not in the slash format fails with an AuditException.
		assertTrue( assertThrows( AuditException.class, () -> query( message ) ).getMessage().contains( "Can not parse date" ) );
	}

	@Test
	void webFrontValidatesTheFormAndPublishesTheResults() throws Exception
	{
		Map attributes = new HashMap();
		// The map holds the attributes: getAttribute reads from it, and any other call is taken as
		// setAttribute(name, value).
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance( getClass().getClassLoader(),
			new Class[] { HttpServletRequest.class }, ( proxy, method, args ) -> method.getName().equals( "getAttribute" )
				? attributes.get( args[0] ) : attributes.put( args[0], args[1] ) );
		try ( Connection con = DriverManager.getConnection( IdsTest.url ) )
		{
			con.createStatement().execute( "insert into GAUD.AUDIT_EVENTS (AUDIT_TIMESTAMP, APPLICATION_NAME, EVENT_NAME)"
				+ " values ('2021-05-06 09:00:00', 'Orders', 'morning')" );
		}
		auditBean bean = new auditBean();
		// Without an application name the form fails validation and leaves an ErrorResponse
		// attribute.
		assertFalse( bean.validate( request ) );
		assertNotNull( attributes.get( "ErrorResponse" ) );

		bean.setApplicationName( "Orders" );
		assertTrue( bean.validate( request ) );
		// a form without dates queries all the application's events
		attributes.put( "FormBean", bean );
		new AuditBI().interact( request );
		assertFalse( ( (Vector) attributes.get( "results" ) ).isEmpty() );
		// These fields give 08:00 to 10:00 on 05/06/2021, a window that holds only the inserted
		// morning event.
		bean.setStartMonth( "05" ); bean.setStartDay( "06" ); bean.setStartYear( "2021" );
		bean.setStartHour( "08" ); bean.setStartMinute( "00" ); bean.setStartSecond( "00" );
		bean.setEndMonth( "05" ); bean.setEndDay( "06" ); bean.setEndYear( "2021" );
		bean.setEndHour( "10" ); bean.setEndMinute( "00" ); bean.setEndSecond( "00" );
		new AuditBI().interact( request );
		// After the interaction, the bean's next page is Audit.jsp and the results attribute holds
		// the matching events.
		assertEquals( "Audit.jsp", bean.getNextPage() );
		Vector results = (Vector) attributes.get( "results" );
		assertEquals( 1, results.size() );
		assertEquals( "morning", ( (AuditMessage) results.get( 0 ) ).getValue( "event_name" ) );
	}
}
