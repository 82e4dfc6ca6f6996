/*
 * Routes a Command to a transport chosen by configuration. processCommand loads the configuration
 * named in the command. parseConfig then finds the section for the command's target, or target and
 * verb, and merges in the matching protocol section. The class named by the implementation
 * property is instantiated, given those properties and handed the command. The protocol instance
 * and the loaded configuration stay in fields between calls, while the verb-as-target flag is
 * cleared at the end of every processCommand. Failures are logged and surfaced as
 * ServiceException.
 */
package com.fs.is.cmd;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class ServiceClient implements IService, Serializable {

    private ICommProtocol commProtocol = null;
    private IConfiguration xmlConfig = null;
    private boolean bVerbAsTarget = false;

    private static final String sImplementation_XMLTag = "implementation";
    private static final String sSection_XMLTag = "section";
    private static final String sProtocol_XMLTag = "protocol";
    private static final String sSectionVerb_XMLTag = sSection_XMLTag + "/" + "verb";
    private static final String sProcessor_XMLTag = "processor";
    private static final String sSectionProtocol_XMLTag = sSection_XMLTag + "/" + sProtocol_XMLTag;

    //Constructors
    public ServiceClient() {
    }

    /**
     * Fails fast: a configuration that cannot be loaded throws ServiceException instead of leaving
     * a half-built client.
     */
    public ServiceClient(String inConfig) throws ServiceException {
        if (!init(inConfig)) {
            processException(":Constructor setConfig error with setting the config file " + inConfig);
        }
    }

    public boolean init(String inConfig) {
        return setConfig(inConfig);
    }

    /**
     * Reason: process the service request
     *
     * @param Command
     * @return Command
     */
    public Command processCommand(Command inCmd) throws Throwable {
        Command rtnCmd = null;

        try {

            // Reloads the configuration from the command's own config name on every call,
            // replacing whatever the constructor or an earlier call loaded.
            Properties props = processConfig(inCmd);

            String sProtocolImplementation = props.getProperty(sImplementation_XMLTag);
            // Reuses the current protocol object when the implementation class name is unchanged;
            // a missing or unloadable class returns false and ends the call here.
            if (!setCommProtocol(sProtocolImplementation)) {
                processException(":processCommand commProtocol Implementation is null and not configured. For Target '"
                        + inCmd.getTarget() + "' and Verb '" + inCmd.getVerb() + "'.");
            }

            if (!commProtocol.init(props)) {
                processException(":processCommand commProtocol Properties are not configured correctly. For Target "
                        + inCmd.getTarget() + " and Verb " + inCmd.getVerb());
            }

            rtnCmd = commProtocol.processCommand(inCmd);

        } catch (ServiceException ex) {

            // The flag is cleared on every exit path, so a setVerbAsTarget request never carries
            // into the following call. ServiceExceptions pass through unchanged, while any other
            // Throwable is wrapped, with its text, in a new ServiceException.
            bVerbAsTarget = false;
            throw ex;

        } catch (Throwable th) {
            bVerbAsTarget = false;
            processException(":processCommand Error is " + th.toString());
        }

        bVerbAsTarget = false;

        // A failure reported inside the returned command is thrown as-is, so callers receive that
        // exception rather than a Command.
        Throwable th = (Throwable) rtnCmd.getException();

        if (th != null) {
            throw th;
        }

        return rtnCmd;
    }

    /**
     * Reason: Parse the xml configuration file
     *
     * @param Command
     * @return Properties
     */
    private Properties processConfig(Command inCmd) throws ServiceException {
        Properties rtnProps = null;

        try {

            // The config field must hold a String naming the configuration; any other type fails
            // the cast and becomes a ServiceException.
            String sConfig = (String) inCmd.getConfig();

            if (setConfig(sConfig)) {
                rtnProps = parseConfig(inCmd);
            } else {
                processException(":processConfig error processing config file.");
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception e) {
            processException(":processConfig Exception processing config file." + e.toString());
        }

        return rtnProps;
    }

    /**
     * Reason: Parse the xml configuration file
     *
     * @param Command
     * @return Properties
     */
    protected Properties parseConfig(Command inCmd) throws ServiceException {
        String sScope = "";
        String sPattern = "";
        Properties rtnProps = null;

        // Example: with the flag set, target orders and verb list give scope section/verb and
        // pattern orders/list. Without it they give scope section and pattern orders.
        try {

            //formulate the key to search for
            if (bVerbAsTarget) {
                sScope = sSectionVerb_XMLTag;
                sPattern = inCmd.getTarget() + "/" + inCmd.getVerb();
            } else {
                sScope = sSection_XMLTag;
                sPattern = (String) inCmd.getTarget();
            }

            // An empty result means no matching section was found, which is treated as a
            // configuration error.
            rtnProps = xmlConfig.getProperties(sScope, sPattern);

            //first execute basic error checking
            if (rtnProps.isEmpty()) {
                String sError = ":parseConfig could not find the following in the application config file: ";
                sError += sScope + " " + sPattern + ".  -> Check your Config File ! <-";
                processException(sError);
            }

            // The section's protocol value picks a protocol section; for example, protocol http
            // gives pattern protocol/http under section/protocol. Its entries are copied over the
            // section's, so on a shared key the protocol value wins.
            Properties tmpProps = new Properties(xmlConfig.getProperties(sSectionProtocol_XMLTag,
                    sProtocol_XMLTag + "/" + rtnProps.getProperty(sProtocol_XMLTag)));

            Enumeration iter = tmpProps.propertyNames();
            while (iter.hasMoreElements()) {
                String parmName = (String) iter.nextElement();
                rtnProps.setProperty(parmName, tmpProps.getProperty(parmName));
            }
        } catch (ServiceException ex) {
            throw ex;
        } catch (Exception ex) {
            processException(":parseConfig Exception processing config file. " + ex.toString());
        }
        return rtnProps;
    }

    /**
     * Reason: Set ICommProtocol instance
     *
     * @param String (implementation class name)
     * @return boolean (success)
     */
    public boolean setCommProtocol(String sCommProtocol) {
        boolean bRtn = true;

        // The class needs an accessible no-argument constructor and must implement ICommProtocol.
        // Otherwise the exception is logged and false returned, as it also is for a null name.
        try {
            // only create a new instance if none exists or the implementation class changes
            if ((commProtocol == null) || (!sCommProtocol.equals(commProtocol.getClass().getName()))) {
                Class hClass = Class.forName(sCommProtocol);
                commProtocol = (ICommProtocol) hClass.newInstance();
            }

        } catch (Exception e) {
            LOG.ERROR("infrastructure.xml", getClass().getName() + ":setCommProtocol " + e.toString());
            bRtn = false;
        }

        return bRtn;
    }

    /**
     * Takes effect for the next processCommand only, which clears it when done.
     */
    protected void setVerbAsTarget() {
        this.bVerbAsTarget = true;
    }

    //Set XML config file
    private boolean setConfig(String inConfig) {

        boolean bRtn = true;

        try {
            xmlConfig = ConfigurationFactory.getConfiguration(inConfig);
        } catch (Exception ex) {
            LOG.ERROR("infrastructure.xml", getClass().getName() + ":setConfigFactory error setting config file. " + inConfig + " " + ex.toString());
            bRtn = false;
        }

        // Returns false when the factory threw or yielded null; after a throw, xmlConfig keeps
        // whatever it held before.
        if (xmlConfig == null) {
            LOG.ERROR("infrastructure.xml", getClass().getName() + ":setConfigFactory error setting config file. File name is " + inConfig);
            bRtn = false;
        }

        return bRtn;
    }

    //Generic error handling
    private void processException(String sReason) throws ServiceException {
        // Always throws. The reason strings start with a colon, so the message reads as the class
        // name followed by the method and the detail.
        String sErr = getClass().getName() + sReason;
        LOG.ERROR("infrastructure.xml", sErr);
        throw new ServiceException(sErr);
    }
}
