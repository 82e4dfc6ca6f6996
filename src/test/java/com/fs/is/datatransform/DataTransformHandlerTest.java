/*
 * Tests the "DataTransform" service in two configs. A transformation in example.xml runs an
 * optional pre step, the transform engine and an optional post step. The DDTS verb of
 * infrastructure.xml stops the engine once its configured timeout passes. Failures come back as
 * exceptions. A CSV of 3000 records and a column map are written once to a temp directory, and
 * each test's config rewrites are undone after it. Step serves as both pre and post step: it
 * returns its transform data as the output file name.
 */
package com.fs.is.datatransform;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.TestConfig;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test gets at most 60 seconds, which bounds the timed test, whose engine reads an input that
 * never ends.
 */
@Timeout( 60 )
class DataTransformHandlerTest
{
	/** A pre or post step: answers its transform data as the file name, or fails without it. */
	public static class Step implements IService
	{
		public Command processCommand( Command cmd )
		{
			// The cast requires that whatever builds the step's command puts a
			// DataTransformModuleRequest in it.
			DataTransformModuleRequest req = (DataTransformModuleRequest) cmd.getRequest();
			if ( !req.isTransformData() )
			{
				// The step fails on the command and names its input file, so a test can tell the
				// pre step from the post step.
				cmd.setException( new TransformException( "step refused " + req.getInputFileName() ) );
				return cmd;
			}
			DataTransformModuleResponse res = new DataTransformModuleResponse();
			res.setOutputFileName( (String) req.getTransformData() );
			cmd.setResponse( res );
			return cmd;
		}
	}

	static Path dir, source, map;
	/**
	 * Each record reads "i,namei,x". The map sends field 2 first and field 1 second, so record
	 * 3000 comes out as "name3000,3000".
	 */
	static final int RECORDS = 3000;

	@BeforeAll
	static void files() throws Exception
	{
		dir = Files.createTempDirectory( "dt" );
		StringBuilder records = new StringBuilder();
		for ( int i = 1; i <= RECORDS; i++ )
			records.append( i ).append( ",name" ).append( i ).append( ",x\n" );
		source = Files.write( dir.resolve( "in.csv" ), records.toString().getBytes() );
		// The first line starts with # and is only a comment inside the map.
		map = Files.write( dir.resolve( "map.txt" ), "# name, id\nname=2\nid=1\n".getBytes() );
	}

	@AfterEach
	void reset()
	{
		TestConfig.reset( "example.xml" );
		TestConfig.reset( "infrastructure.xml" );
	}

	static Command transform( String config, String verb, DataTransformRequest req ) throws Throwable
	{
		return TestConfig.process( config, "DataTransform", verb, req );
	}

	static DataTransformRequest request( String input, String output )
	{
		DataTransformRequest req = new DataTransformRequest();
		req.setTransformationName( "TPAOMNI" );
		req.setInputFileName( input );
		req.setOutputFileName( dir.resolve( output ).toString() );
		req.setMapFileName( map.toString() );
		return req;
	}

	static void withSteps() throws Exception
	{
		// Adds pretransform and posttransform attributes to the TPAOMNI transformation, both
		// naming Step.
		TestConfig.register( "example.xml", "<transformation name=\"TPAOMNI\"/>", "<transformation name=\"TPAOMNI\" pretransform=\""
			+ Step.class.getName() + "\" posttransform=\"" + Step.class.getName() + "\"/>" );
	}

	@Test
	void preTransformThenTheTalkativeEngineThenPostTransform() throws Throwable
	{
		withSteps();
		DataTransformRequest req = request( "chosen by the pre step", "out.csv" );
		// The pre step answers with the real source path. The engine then reads that file, even
		// though the input name given to request is not a file.
		req.setIsPreTransformData( true );
		req.setPreTransformData( source.toString() );
		req.setIsPostTransformData( true );
		// The post step's data, not out.csv, becomes the output name reported in the response. The
		// engine still writes out.csv.
		req.setPostTransformData( "named by the post step" );
		Command rtn = transform( "example.xml", "TPAOMNI", req );
		assertEquals( "named by the post step", ( (DataTransformResponse) rtn.getResponse() ).getOutputFileName() );
		String out = new String( Files.readAllBytes( dir.resolve( "out.csv" ) ) );
		assertTrue( out.startsWith( "name1,1\nname2,2\n" ) && out.endsWith( "name" + RECORDS + "," + RECORDS + "\n" ), out );
	}

	@Test
	void timedTransformStopsTheEngineAfterTheTimeout() throws Throwable
	{
		// Lowers the configured timeout from 60000 to 0 for the DDTS verb.
		TestConfig.register( "infrastructure.xml", "DataJunctionTimeout=\"60000\"", "DataJunctionTimeout=\"0\"" );
		// the engine waits on its input, which never comes, until it is stopped
		assertThrows( TransformTimeoutException.class, () -> transform( "infrastructure.xml", "DDTS", request( "/dev/stdin", "timed.csv" ) ) );

		// a module that timed out once reports its next conversion, done in time, as done
		TimedTransformModule module = new TimedTransformModule();
		Command cmd = new Command();
		cmd.setRequest( request( "/dev/stdin", "timed.csv" ) );
		// Called directly, the module does not throw: the timeout comes back as the exception on
		// the returned command.
		assertInstanceOf( TransformTimeoutException.class, module.processCommand( cmd ).getException() );
		// Restoring the 60000 timeout lets this same module's second run, on the real source,
		// finish.
		TestConfig.reset( "infrastructure.xml" );
		cmd = new Command();
		cmd.setRequest( request( source.toString(), "again.csv" ) );
		assertNull( module.processCommand( cmd ).getException() );
	}

	@Test
	void failuresComeBackOnTheCommand() throws Throwable
	{
		TransformException e = assertThrows( TransformException.class,
			() -> transform( "example.xml", "TPAOMNI", request( dir.resolve( "missing.csv" ).toString(), "none.csv" ) ) );
		// A missing input makes the engine exit with return code 2, and that code is carried into
		// the exception message.
		assertTrue( e.getMessage().contains( "Return Code is: 2" ), e.getMessage() );

		// An unknown transformation name fails in routing as ServiceException, before any engine
		// runs.
		assertThrows( ServiceException.class, () -> transform( "example.xml", "NOSUCH", request( source.toString(), "none.csv" ) ) );

		withSteps();
		// With steps configured but no pre-transform data, the pre step refuses and names the
		// request's input file.
		e = assertThrows( TransformException.class, () -> transform( "example.xml", "TPAOMNI", request( source.toString(), "none.csv" ) ) );
		assertEquals( "step refused " + source, e.getMessage() );
		// This time the pre step succeeds, but the post step has no data. The post step's input is
		// the transform's output path, so the refusal names post.csv.
		DataTransformRequest noPost = request( "", "post.csv" );
		noPost.setIsPreTransformData( true );
		noPost.setPreTransformData( source.toString() );
		e = assertThrows( TransformException.class, () -> transform( "example.xml", "TPAOMNI", noPost ) );
		assertEquals( "step refused " + dir.resolve( "post.csv" ), e.getMessage() );

		// Removing the transform attribute leaves no engine to run: the response is null and no
		// output file is written.
		TestConfig.register( "example.xml", "transform=\"com.fs.is.datatransform.TransformModule\"", "" );
		assertNull( transform( "example.xml", "TPAOMNI", request( source.toString(), "untransformed.csv" ) ).getResponse() );
		assertFalse( Files.exists( dir.resolve( "untransformed.csv" ) ) );
	}
}
