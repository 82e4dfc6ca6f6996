/*
 * Sends a Command to an HTTP endpoint and returns the Command the endpoint sends back.
 * processCommand first resolves the endpoint URL from the configuration named in the command.
 * sendObject then opens a connection and writes the command with Java serialization, and
 * receiveObject reads the reply object from that same connection. The two stream methods share the
 * connection field, so sendObject must run before receiveObject, which clears it afterward.
 */
package com.fs.is.cmd.http;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ICommProtocol;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.log.LOG;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class HTTPCommProtocol implements ICommProtocol {

    //private fields
    private Properties props = null;
    private URL urlServer = null;
    private URLConnection connection = null;
    private String sTarget = "";

    public HTTPCommProtocol() {
    }

    public HTTPCommProtocol(Properties inProps) throws ServiceException {

        if (!init(inProps)) {
            processException(":Constructor(Properties) Error with Init properties.");
        }
    }

    /**
     * Only stores the properties and always reports success; the endpoint is not taken from them
     * but looked up per call in getURL.
     */
    public boolean init(Properties inProps) {
        boolean bRtn = true;
        props = inProps;
        return bRtn;
    }

    /**
     * Loads the configuration again and reads the processor entry of the section for the command's
     * target; the verb plays no part. Any lookup error, a missing entry or a malformed URL returns
     * false. The local props hides the field set by init.
     */
    private boolean getURL(Command command) {
        XMLConfiguration xmlConfig = null;
        Properties props = null;
        try {
            xmlConfig = (XMLConfiguration) ConfigurationFactory.getConfiguration(
                    (String) command.getConfig());
            props = xmlConfig.getProperties("section", (String) command.getTarget());

        } catch (Exception ex) {
            return false;
        }

        String url = props.getProperty("processor");
        if (url == null) {
            return false;
        }

        try {
            urlServer = new URL(url);
        } catch (MalformedURLException me) {
            return false;
        }
        return true;
    }

    public Command processCommand(Command command) throws Throwable {

        if (!getURL(command)) {
            processException(":Constructor(Properties) Error with properties, can not find URL or malformed URL in configfile "
                    + (String) command.getConfig() + " for target " + (String) command.getTarget() + " and verb "
                    + command.getVerb());
        }

        try {
            sendObject(command);
            // The reply replaces the local reference, so the method returns the deserialized copy
            // from the server, not the object passed in.
            command = (Command) receiveObject();

        } catch (Throwable th) {
            // Any failure, including a ServiceException from receiveObject, is rewrapped with its
            // text.
            processException(":processCommand Error is " + th.toString());
        }

        Throwable th = (Throwable) command.getException();

        if (th != null) {
            throw th;
        }

        return command;
    }

    public Serializable receiveObject() throws Throwable {
        Object obj = null;
        try {
            InputStream inStream = connection.getInputStream();
            ObjectInputStream objIn = new ObjectInputStream(inStream);

            obj = objIn.readObject();
            objIn.close();
            inStream.close();
            // Clearing the connection means another receive needs a fresh sendObject first;
            // without one, the null connection fails and is reported as a ServiceException.
            connection = null;
        } catch (Exception e) {
            processException(":receiveObject Error is " + e.toString());
        }
        return (Serializable) obj;
    }

    public void sendObject(Serializable obj) throws Throwable {
        connection = urlServer.openConnection();

        // Enabling output makes an HTTP connection send the body as a POST; caching is off so each
        // call reaches the server.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty(
                "Content-type", "application/octet-stream");
        connection.setRequestProperty("ISERVICE", "ISERVICE");

        OutputStream outStream = connection.getOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(outStream);

        objOut.writeObject(obj);
        objOut.close();
        outStream.close();
    }

    public String getServerName() {
        return props.getProperty("ServerName");
    }

    public URL getURLServer() {
        return urlServer;
    }

    public void setTarget(String inTarget) {
        sTarget = inTarget;
    }

    //Generic error handling
    private void processException(String sReason) throws ServiceException {
        String sErr = getClass().getName() + sReason;
        LOG.ERROR("infrastructure.xml", sErr);
        throw new ServiceException(sErr);
    }
}
