/*
 * Tests the IDS data service through ServiceClient with ids.xml against an H2 database. It covers
 * a URL setting returned with an ID, transactions shared across several calls, config and
 * parameter errors, an archive search on a range field, and how MutableDataAccessResponse grows.
 * The database starts once per class. Its URL and the params helper are public, so other tests can
 * reuse them. count reads one integer back through plain JDBC to check what the service wrote.
 */
package com.fs.is.ids;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class IdsTest
{
	/** The URL of the test database, the one the ISDataSource of ids.xml and audit.xml hands out. */
	public static String url;

	@BeforeAll
	public static void database() throws Exception
	{
		url = weblogic.jdbc.H2DataSource.start( true );
	}

	public static Map params( String... pairs )
	{
		Map map = new HashMap();
		// Reads the arguments as key, value pairs. An odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key.
		for ( int i = 0; i < pairs.length; i += 2 )
			map.put( pairs[i], pairs[i + 1] );
		return map;
	}

	/** Sends target IDS, the verb and the request through ServiceClient with ids.xml; answers the response. */
	public static MutableDataAccessResponse ids( String verb, DataAccessRequest request ) throws Throwable
	{
		Command cmd = new Command();
		cmd.setConfig( "ids.xml" );
		cmd.setTarget( "IDS" );
		cmd.setVerb( verb );
		cmd.setRequest( request );
		// The response must be a MutableDataAccessResponse, or the cast throws.
		return (MutableDataAccessResponse) new ServiceClient().processCommand( cmd ).getResponse();
	}

	public static int count( String sql ) throws Exception
	{
		try ( Connection con = DriverManager.getConnection( url ); ResultSet rs = con.createStatement().executeQuery( sql ) )
		{
			// Only the first column of the first row is read, which a count(*) query always
			// yields.
			rs.next();
			return rs.getInt( 1 );
		}
	}

	@Test
	void associatedPdfIsTheUrlSettingWithTheId() throws Throwable
	{
		MutableDataAccessResponse response = ids( "getAssociatedPDF", new DataAccessRequest( params( "ID", "A100" ) ) );
		// Records are numbered from 1.
		assertEquals( "http://localhost:7001/pdf/A100.pdf", response.getRecord( 1 ).get( "URL" ) );
	}

	@Test
	void transactionSharesItsConnectionUntilCommitOrRollback() throws Throwable
	{
		Transaction kept = TransactionFactory.createTransaction();
		DataAccessRequest request = new DataAccessRequest( params( "USER_ID", "TX1", "color", "red" ) );
		request.setTransaction( kept );
		ids( "SaveUsersFeatureAttributes", request );
		request = new DataAccessRequest( params( "USER_ID", "TX1", "size", "L" ) );
		request.setTransaction( kept );
		ids( "SaveUsersFeatureAttributes", request );
		// Both saves used the same transaction, so the single commit keeps both the color and the
		// size rows.
		kept.commitTransaction();
		kept.endTransaction();
		assertEquals( 2, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'TX1'" ) );

		Transaction undone = TransactionFactory.createTransaction();
		request = new DataAccessRequest( params( "USER_ID", "TX1", "color", "blue", "shape", "round" ) );
		request.setTransaction( undone );
		// Two attributes go into two rows, both in the transaction that is then rolled back.
		assertEquals( 2, ids( "SaveUsersFeatureAttributes", request ).getRowCount() );
		undone.rollBackTransaction();
		undone.endTransaction();
		// After the rollback only the committed red value remains, and TX1 still has two rows.
		assertEquals( 1, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'TX1' and ATTRIBUTE_VALUE = 'red'" ) );
		assertEquals( 2, count( "select count(*) from GSUL.USER_ATTRIBUTE where USERID = 'TX1'" ) );
	}

	@Test
	void configAndParameterErrorsReachTheCaller() throws Throwable
	{
		DataAccessRequest request = new DataAccessRequest( params( "USER_ID", "NOBODY" ) );
		try
		{
			TestConfig.register( "ids.xml", "datasource=\"GSUL\"", "datasource=\"NOSUCH\"" );
			// A datasource name that is not configured fails as ConfigException. A blank name
			// fails further on, as DataServiceException with its own message.
			assertThrows( ConfigException.class, () -> ids( "GetUserFeatures", request ) );
			TestConfig.register( "ids.xml", "datasource=\"GSUL\"", "datasource=\" \"" );
			assertEquals( "A DataSource must be supplied in the config file",
				assertThrows( DataServiceException.class, () -> ids( "GetUserFeatures", request ) ).getMessage() );
		}
		finally
		{
			TestConfig.reset( "ids.xml" );
		}
		Map ids = new HashMap();
		// A String array as the USER_ID value is rejected as InvalidParameterException.
		ids.put( "USER_ID", new String[] { "A", "B" } );
		assertThrows( InvalidParameterException.class, () -> ids( "GetUserFeatures", new DataAccessRequest( ids ) ) );
	}

	/** An archive search of letters by a range of dates. */
	public static class Letters extends ArchiveSimpleQuery
	{
		public void AddtoLookupMap()
		{
			ArchFieldInfo dates = new ArchFieldInfo();
			dates.setOperator( ArchFieldInfo.ARCH_BT );
			FieldInfoMap.put( "DATE", dates );
		}
	}

	@Test
	void archiveSearchErrorsReachTheCaller() throws Throwable
	{
		File config = File.createTempFile( "test-", "-archive.xml" );
		config.deleteOnExit();
		// A minimal config: the loader protocol, a Search section whose letters verb runs Letters
		// with datasource Letters, and an IDSArchive section that defines that datasource.
		Files.write( config.toPath(), ( "<cfgfile><section name=\"protocol\"><protocol name=\"loader\" implementation=\"com.fs.is.cmd.loader.ClassLoaderProtocol\"/></section>"
			+ "<section name=\"Search\" protocol=\"loader\" processor=\"com.fs.is.cmd.loader.ServiceClass\"><verb name=\"letters\" protocol=\"loader\" processor=\"com.fs.is.ids.IdsTest$Letters\" datasource=\"Letters\"/></section>"
			+ "<section name=\"IDSArchive\"><DataSource name=\"Letters\" foldername=\"Letters\" role=\"Clerk\"/></section></cfgfile>" ).getBytes( "UTF-8" ) );
		// a range given one date
		assertThrows( InvalidParameterException.class, () -> TestConfig.process( config.getPath(), "Search", "letters", new DataAccessRequest( params( "DATE", "01/01/2020" ) ) ) );
	}

	@Test
	void valuesGrowTheResponseToTheirRecordNumber() throws Exception
	{
		MutableDataAccessResponse response = new MutableDataAccessResponse();
		// Setting a value in record 2 of an empty response creates records 1 and 2.
		response.setValue( 2, "A", "x" );
		assertEquals( 2, response.getNumberOfRecords() );
		assertEquals( "x", response.getRecord( 2 ).get( "A" ) );
		// Record 0 is rejected, because numbering starts at 1.
		assertThrows( DataServiceException.class, () -> response.setValue( 0, "A", "x" ) );
	}
}
