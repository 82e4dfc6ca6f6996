package com.fs.is.configuration;

import com.fs.is.log.LOG;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The configuration factory caches any configuration files that are stored
 * for quick retrieval. 
 *
 */

public class ConfigurationFactory 
{
    public ConfigurationFactory() {}

    /**
     * Method getConfiguration
     *
     * Top level configuration file locater. 
     * 
     * @param sKey = the URL or Configuration file name.
     *
     * @return IConfiguration
     *
     */
    public static IConfiguration getConfiguration( String sKey ) throws ConfigException
    {
		IConfiguration iConfig = null;
		// Null or empty keys are rejected before any cache lookup.
		if ( sKey == null || sKey.length() == 0 )
		{
			throw new ConfigException( "Configuration file name not supplied" );
		} // end if
	    
		// Unsynchronized fast path. On a miss, getConfigurationEntry checks again under the class
		// lock, so only one thread parses a given key.
		iConfig = (IConfiguration) hRegistry.get( sKey );

		if ( iConfig == null )
		{
			iConfig = getConfigurationEntry( sKey );
		} // end if

		return iConfig;
    } // end getConfiguration

    /**
     * Method getConfigurationEntry
     *
     * Locate the configuration file.
     * 
     * @param sKey - String
     *
     * @return IConfiguration
     *
     */
    public static synchronized IConfiguration getConfigurationEntry( String sKey ) throws ConfigException
    {
		IConfiguration iConfig = null;

		try
		{
			// Checked again because another thread may have loaded this key while this one waited
			// for the lock.
			iConfig = (IConfiguration) hRegistry.get( sKey );

			if ( iConfig != null )
			{
				return iConfig;
			} // end if

			Properties props = System.getProperties();
			String sClassPath = props.getProperty( "java.class.path" );
			String sPathSep = props.getProperty( "path.separator" );
			String sFileSep = props.getProperty( "file.separator" );

			// assume sKey is a URL.
			try
			{
				// Is sKey an XML compatible document?
				iConfig = new XMLConfiguration( sKey );
				// A key that loads directly is cached under the key exactly as given.
				hRegistry.put( sKey, iConfig );
				return iConfig;
			} // end try
			catch( Exception ex )
			{

		   /*
		   If the key cannot be loaded directly, look for a file with the same
		   name in a directory called configurationfiles under each classpath entry.
		   */

				// get filename part only of the key path.
				StringTokenizer	stokenizer = new StringTokenizer( sKey, sFileSep );
				
				// Keeps only the last token, e.g. "/etc/app/infra.xml" with "/" becomes
				// "infra.xml".
				while ( stokenizer.hasMoreTokens() )
				{
					sKey = stokenizer.nextToken();
				} // end while

				StringTokenizer st = new StringTokenizer( sClassPath, sPathSep );
				String sFileName;
				String token = "";
				while( true )
				{
					if ( !st.hasMoreTokens() )
					{
						LOG.DEBUG( "infrastructure.xml", "Could not find the configuration file " + sKey );
						throw new ConfigException( "Could not find the configuration file "
							+ sKey );
					} //end if

					sFileName = null;
					token = st.nextToken();

					// Avoids a doubled separator: "/opt/lib/" and "/opt/lib" both give
					// "/opt/lib/configurationfiles/infra.xml". The first classpath entry with an
					// existing file wins.
					if ( token.endsWith( sFileSep ) )
					{
						sFileName = token + "configurationfiles" + sFileSep + sKey;
					} // end if
					else
					{
						sFileName = token + sFileSep + "configurationfiles"
							+ sFileSep + sKey;
					} // end else

					File configfile = new File( sFileName );
					if ( configfile.exists() )
					{
						break;
					} //end if
				} // end while

				iConfig = new XMLConfiguration( sFileName );
				// Cached under the bare file name, not under the key first passed in.
				hRegistry.put( sKey, iConfig );

			} // end catch
		} // end try
		catch( ConfigException confEx )
		{
			throw confEx;
		} // end catch
		catch (Throwable thEx)
		{
			// Any other failure, including a parse error in the file found, comes out as
			// ConfigException.
			throw new ConfigException( "ConfigurationFactory: getConfiguration() received exception: " + thEx );
		}
		return iConfig;
    } // end getConfigurationEntry

    /**
     * Method getConfigurationEntries
     *
     * This method will return the entire cache of configuration entries
     *
     * @return Hashtable
     *
     */
    public static Hashtable getConfigurationEntries()
    {
	   // Returns the live cache, so changes to it affect later lookups.
	   return hRegistry;
    }

    /**
     * Method clearConfigurationEntries
     *
     * This method will clear all the configuration entries that are in the
     * key value list passed to it.
     *
     * @param keys - Vector
     *
     */
    public static void clearConfigurationEntries( Vector keys )
    {
		for (int i=0; i<keys.size(); i++)
		{
			// Each element must be a String key; removing a key that is absent does nothing.
			String sConfigKey = (String) keys.get(i);
			hRegistry.remove( sConfigKey );
		} // end for
    } // endclearConfigurationEntries

    /*** variables ***/

    /**
     * Hashtable is a means of caching the configuration files for quick retrieval.
     */
    private static Hashtable hRegistry = new Hashtable();
} // end ConfigurationFactory
