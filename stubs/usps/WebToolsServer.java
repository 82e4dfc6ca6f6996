/*
 * Stand-in for the USPS Web Tools address service, which can't be had here. A small HTTP server on
 * loopback answering API=Verify, ZipCodeLookup and CityStateLookup (the request XML in the XML
 * query parameter) by lookups in its data file stubs/usps/addresses.txt, in the XML shape of the
 * service, and with an <Error> answer for what it can't find. The server start (weblogic.Server)
 * runs it at the port of baseURL in address.xml; alone: ./run.sh usps.WebToolsServer
 */
package usps;

import com.fs.is.configuration.ConfigurationFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebToolsServer
{
	private static final Map<String, String> TAGS = Map.of( "Verify", "AddressValidate",
		"ZipCodeLookup", "ZipCodeLookup", "CityStateLookup", "CityStateLookup" );

	private final Map<String, String[]> zips = new HashMap<>();
	private final List<String[]> streets = new ArrayList<>();
	private final Map<String, String> words = new HashMap<>();

	public static void main( String[] args ) throws Exception
	{
		start();
	}

	/** Starts at the port of baseURL in address.xml. */
	public static HttpServer start() throws Exception
	{
		String baseURL = ConfigurationFactory.getConfiguration( "address.xml" )
			.getProperties( "section/Address", "AddressService/AddressProperties" ).getProperty( "baseURL" );
		return start( new URL( baseURL ).getPort() );
	}

	/** Starts on a loopback port (0 = free). */
	public static HttpServer start( int port ) throws Exception
	{
		WebToolsServer service = new WebToolsServer();
		for ( String line : Files.readAllLines( Paths.get( "stubs/usps/addresses.txt" ) ) )
		{
			String[] fields = line.split( "\\|" );
			if ( line.startsWith( "#" ) || line.isBlank() )
				continue;
			else if ( line.contains( "=" ) )
				service.words.put( line.substring( 0, line.indexOf( '=' ) ), line.substring( line.indexOf( '=' ) + 1 ) );
			else if ( fields.length == 3 )
				service.zips.put( fields[0], fields );
			else
				service.streets.add( fields );
		}
		HttpServer server = HttpServer.create( new InetSocketAddress( "localhost", port ), 0 );
		server.createContext( "/", service::answer );
		server.start();
		return server;
	}

	private void answer( HttpExchange exchange ) throws java.io.IOException
	{
		String xml;
		try
		{
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for ( String pair : ( raw == null ? "" : raw ).split( "&" ) )
				if ( pair.contains( "=" ) )
					query.put( pair.substring( 0, pair.indexOf( '=' ) ), URLDecoder.decode( pair.substring( pair.indexOf( '=' ) + 1 ), "UTF-8" ) );
			String tag = TAGS.get( String.valueOf( query.get( "API" ) ) );
			if ( tag == null || query.get( "XML" ) == null )
				throw new IllegalArgumentException( "API and XML must be given; API is one of " + TAGS.keySet() + "." );
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse( new InputSource( new StringReader( query.get( "XML" ) ) ) ).getDocumentElement();
			if ( !request.getTagName().equals( tag + "Request" ) )
				throw new IllegalArgumentException( "The XML of API=" + query.get( "API" ) + " is a " + tag + "Request." );
			StringBuilder out = new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + tag + "Response>" );
			String item = tag.equals( "CityStateLookup" ) ? "ZipCode" : "Address";
			NodeList items = request.getElementsByTagName( item );
			for ( int i = 0; i < items.getLength(); i++ )
			{
				Element in = (Element) items.item( i );
				out.append( "<" + item + " ID=\"" + escape( in.getAttribute( "ID" ) ) + "\">" );
				if ( item.equals( "ZipCode" ) )
					cityState( field( in, "Zip5" ), out );
				else
					address( in, out );
				out.append( "</" + item + ">" );
			}
			xml = out.append( "</" + tag + "Response>" ).toString();
		}
		catch ( Exception e )
		{
			xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Number>-1</Number><Source>usps.WebToolsServer</Source><Description>"
				+ escape( e.getMessage() ) + "</Description><HelpFile></HelpFile><HelpContext></HelpContext></Error>";
		}
		byte[] body = xml.getBytes( "UTF-8" );
		exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=UTF-8" );
		exchange.sendResponseHeaders( 200, body.length );
		try ( OutputStream os = exchange.getResponseBody() )
		{
			os.write( body );
		}
	}

	/** CityStateLookup: the city and state of a ZIP code. */
	private void cityState( String zip5, StringBuilder out )
	{
		String[] zip = zips.get( zip5 );
		if ( zip == null )
			throw new IllegalArgumentException( "Invalid Zip Code." );
		append( out, "Zip5", zip[0] );
		append( out, "City", zip[1] );
		append( out, "State", zip[2] );
	}

	/**
	 * Verify and ZipCodeLookup: Address2 (the street line, in standard form) is looked up among the
	 * street ranges of the ZIP code given, or else of the ZIP codes of City and State.
	 */
	private void address( Element in, StringBuilder out )
	{
		String street = "";
		for ( String word : field( in, "Address2" ).toUpperCase().replaceAll( "[.,]", "" ).trim().split( "\\s+" ) )
			street += " " + words.getOrDefault( word, word );
		street = street.trim();
		int number;
		try
		{
			number = Integer.parseInt( street.substring( 0, street.indexOf( ' ' ) ) );
		}
		catch ( RuntimeException e )
		{
			throw new IllegalArgumentException( "Address Not Found: Address2 has no house number." );
		}
		String zip5 = field( in, "Zip5" );
		for ( String[] range : streets )
		{
			String[] zip = zips.get( range[0] );
			boolean inZip = zip5.length() > 0 ? zip5.equals( range[0] )
				: zip[1].equalsIgnoreCase( field( in, "City" ) ) && zip[2].equalsIgnoreCase( field( in, "State" ) );
			if ( inZip && range[4].equals( street.substring( street.indexOf( ' ' ) + 1 ) )
				&& number >= Integer.parseInt( range[2] ) && number <= Integer.parseInt( range[3] ) )
			{
				append( out, "FirmName", field( in, "FirmName" ).toUpperCase() );
				append( out, "Address1", field( in, "Address1" ).toUpperCase() );
				append( out, "Address2", street );
				append( out, "City", zip[1] );
				append( out, "State", zip[2] );
				append( out, "Zip5", zip[0] );
				append( out, "Zip4", range[1] );
				return;
			}
		}
		throw new IllegalArgumentException( "Address Not Found." );
	}

	private static String field( Element in, String name )
	{
		NodeList nodes = in.getElementsByTagName( name );
		return nodes.getLength() == 0 ? "" : nodes.item( 0 ).getTextContent().trim();
	}

	/** An element for each value given. */
	private static void append( StringBuilder out, String name, String value )
	{
		if ( value.length() > 0 )
			out.append( "<" + name + ">" + escape( value ) + "</" + name + ">" );
	}

	private static String escape( String text )
	{
		return String.valueOf( text ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}
}
