package com.fs.is.Logging;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.util.Properties;

/**
 * Writes a command's request to the console and/or a file, as set by a profile looked up per
 * target and verb in the command's config file.
 */
public class Log implements IService
{
	private Properties props = null;

    private String sectionName;

    private String profileName;

    /**
    * Method SetUp - method to retrieve the 'section/Profile' section of the config file
    * @throws ConfigException -
    */
    private void setUp( String configFileName)
        throws ConfigException
    {
        IConfiguration xmlConfig = null;
        // This local hides the field, so the field is replaced only once the lookup finishes
        // without an exception.
        Properties props = null;
        try
        {
            xmlConfig = ConfigurationFactory.getConfiguration( configFileName);

            props = xmlConfig.getProperties( "section/Profile", sectionName + "/" + profileName);
        }
        catch(Exception ex)
        {
            // Any failure while loading the file or finding the profile is reported as this
            // ConfigException; the underlying exception is not attached.
            throw new ConfigException(   this.getClass().getName() +
                                         ": No Logging properties in config file " + configFileName);
        }
        this.props = props;
    }

    /**
    * Method getProfileName - gets profile and section names that to be read from the config file
    * @param configFileName
    * @param target
    * @param verb
    * @throws ConfigException - thrown if no entry in config file
    */
    private void getProfileName( String configFileName,
                                     String target, 
                                     String verb)
        throws ConfigException
    {
        IConfiguration xmlConfig = null;
        Properties props = null;
        try
        {
            xmlConfig = ConfigurationFactory.getConfiguration( configFileName);

            // The entry key is target and verb joined by a slash; for example, target "A" and verb
            // "B" reads entry "A/B".
            props = xmlConfig.getProperties( "section/verb", target + "/" + verb);
        }
        catch(Exception ex)
        {
            throw new ConfigException(   this.getClass().getName() +
                                         ": No verb in config file " + configFileName +
                                         " for target " + target + " and verb " + verb);

        }
        profileName = null;
        profileName = (String)props.get( "profile");

        // Both profile and sectionname are required, because setUp builds its lookup key from them
        // as sectionName/profileName.
        if (profileName == null)
        {
            throw new ConfigException(   this.getClass().getName() +
                                         ": No onewayprofile name in config file " + configFileName +
                                         " for target " + target + " and verb " + verb);
        }

        sectionName = null;
        sectionName = (String)props.get( "sectionname");

        if (sectionName == null)
        {
            throw new ConfigException(   this.getClass().getName() +
                                         ": No oneway section name in config file " + configFileName +
                                         " for target " + target + " and verb " + verb);
        }
    }
    /**
    * Method log - method to write the request to log to console , file
    * @param Command - Command containing one way request String data for the target system
    * @throws ConfigException
    */
    private void log(Command command)
        throws ConfigException
    {
        // setUp must run before this method; processCommand keeps that order.
        if (props == null)
        {
            // this should never happen
            throw new ConfigException("log method :: Why are the LogProperties still null ?? ");
        }
        String appId = props.getProperty("appid");
        String slogToConsole = props.getProperty("logtoconsole");
        String slogToFile = props.getProperty("logtofile");

        // The logtoconsole and logtofile keys must both be present, or equalsIgnoreCase throws
        // NullPointerException. Any value other than "true", in any case, turns that output off.
        if (slogToConsole.equalsIgnoreCase("true"))
        {
            LogToConsole logToConsole = new LogToConsole();
            logToConsole.log(appId, command.getRequest().toString());
        }
        if (slogToFile.equalsIgnoreCase("true"))
        {
            String sLogFileName = props.getProperty("logfilename");
            if (sLogFileName == null)
            {
                throw new ConfigException("LogfileName is not present in config file");
            }
            else
            {
                if (sLogFileName.length()==0)
                {
                    throw new ConfigException("Length of logfileName is zero ");
                }
            }
            // A new appending writer is opened on every call, and closed after the line.
            LogToFile logToFile = new LogToFile(sLogFileName);
            logToFile.log(appId, command.getRequest().toString());
            logToFile.close();
        }
    }
	public Command processCommand( Command command) throws Throwable
    {
        String verb = command.getVerb();
        String target = (String)command.getTarget();
        // getProfileName must run first, because it sets the section and profile names that setUp
        // uses.
        getProfileName((String)command.getConfig(), target, verb);
        setUp( (String)command.getConfig());
        log(command);

        return command;
    }
}
