/*
 * Puts a Command on a JMS queue without waiting for a reply. init reads the names of the
 * connection factory, the queue and the servlet destination, plus an optional provider URL and
 * context factory. processCommand builds a JNDI context, looks up the factory and the queue, and
 * sends the command as an ObjectMessage tagged with the servlet destination. The command is
 * returned unchanged, so the caller only sees an exception that was already set on it.
 */
package com.fs.is.cmd.jms;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ICommProtocol;
import com.fs.is.log.LOG;

import java.util.Hashtable;
import java.util.Properties;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

public class JMSQueueProtocol implements ICommProtocol {

    //private fields
    private Properties props = null;
    private String sPROVIDER_URL;
    private String sINITIAL_CONTEXT_FACTORY;
    private String sJMS_Queue_Destinations;
    private String sJMS_Connection_Factory;
    private String sJMS_Servlet_Destination;

    public JMSQueueProtocol() {
    }

    public JMSQueueProtocol(Properties inProps) throws ServiceException {
        if (!init(inProps)) {
            processException(":Constructor(Properties) Error with Init properties.");
        }
    }

    public boolean init(Properties inProps) {
        boolean bRtn = true;
        props = inProps;

        try {
            // getPropsValue logs each missing or blank key but still returns its value, so a blank
            // name passes the null check below and fails only later, at lookup.
            sJMS_Connection_Factory = getPropsValue("jms_connection_factory");
            sJMS_Queue_Destinations = getPropsValue("jms_queue_destination");
            sJMS_Servlet_Destination = getPropsValue("jms_servlet_destination");

            sPROVIDER_URL = getPropsValue("provider_url");
            sINITIAL_CONTEXT_FACTORY = getPropsValue("initial_context_factory");

            // Only the three destination names are required; provider_url and
            // initial_context_factory may be absent, which selects the default JNDI context.
            if (sJMS_Connection_Factory == null
                    || sJMS_Queue_Destinations == null
                    || sJMS_Servlet_Destination == null) {
                logger("jms_connection_factory==null or jms_queue_destination==null");
                bRtn = false;
            }

        } catch (Exception e) {
            logger("init Error " + e.toString());
            bRtn = false;
        }

        return bRtn;
    }

    public Command processCommand(Command command) throws Throwable {

        Context ctx = null;

        try {
            ctx = getInitialContext();
        } catch (Exception e) {
            processException(":getInitialContext Exception " + e.toString());
        }

        // Get a connection factory object from InitialContext
        QueueConnectionFactory qConFactory = null;

        // Each lookup relies on the step before it: processException always throws, so execution
        // continues only with a non-null context and factory.
        try {
            qConFactory = (javax.jms.QueueConnectionFactory) ctx.lookup(sJMS_Connection_Factory);
        } catch (Exception e) {
            String sErrMsg = "Lookup failed for the connection factory  -> "
                    + sJMS_Connection_Factory + " ";

            logger(sErrMsg + sJMS_Connection_Factory);
            processException(sErrMsg + e.toString());
        }

        // Look up for Queue in JNDI
        Queue messagequeue = null;
        try {
            messagequeue = (javax.jms.Queue) ctx.lookup(sJMS_Queue_Destinations);
        } catch (Exception e) {
            String sErrMsg = "Lookup failed for the JMS Queue  -> "
                    + sJMS_Queue_Destinations + " ";

            logger(sErrMsg + sJMS_Queue_Destinations);
            processException(sErrMsg + e.toString());
        }

        // Instantiate a QueueConnection object with JMS provider
        QueueConnection qcon = null;
        try {
            qcon = qConFactory.createQueueConnection();

            // Create a session with transaction = false and ack mode as auto_ack
            QueueSession qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            // Instantiate a message sender object for sender
            QueueSender qsender = qsession.createSender(messagequeue);

            // Instantiate and publish the message in specified queue
            ObjectMessage msg = qsession.createObjectMessage(command);

            // The destination name travels as a message property alongside the serialized command.
            msg.setObjectProperty("jms_servlet_destination", sJMS_Servlet_Destination);
            LOG.DEBUG("infrastructure.xml", "Command Destination is -> " + sJMS_Servlet_Destination);

            // Start the connection
            qcon.start();

            // Publish the messages
            qsender.send(msg);
            LOG.DEBUG("infrastructure.xml", "Message Sent to Queue  -> " + sJMS_Queue_Destinations);

            qsender.close();
            qsession.close();
            qcon.close();

        } catch (Exception e) {
            processException("processCommand Exception " + e.toString());
        }

        // Returns the input object itself; no reply is read from any queue.
        return command;
    }

    public Context getInitialContext() throws Exception {
        Context ctx = null;

        // A remote context is built only when both values are present. If either is missing, the
        // no-argument InitialContext takes its settings from the environment, such as
        // jndi.properties or system properties.
        if ((sPROVIDER_URL != null) && (sINITIAL_CONTEXT_FACTORY != null)) {
            Hashtable h = new Hashtable();
            h.put(Context.INITIAL_CONTEXT_FACTORY, sINITIAL_CONTEXT_FACTORY);
            h.put(Context.PROVIDER_URL, sPROVIDER_URL);
            ctx = new javax.naming.InitialContext(h);
        } else {
            //Do a local lookup
            LOG.DEBUG("infrastructure.xml", "Local INITIAL CONTEXT lookup");
            ctx = new javax.naming.InitialContext();
        }

        return ctx;
    }

    public String getPropsValue(String sName) {
        String sValue = props.getProperty(sName);
        // Whitespace-only values count as missing for logging, but the original untrimmed string
        // is returned.
        if (sValue == null || sValue.trim().isEmpty()) {
            logger(sName + " == null");
        }
        return sValue;
    }

    //Generic error handling
    private void processException(String sReason) throws ServiceException {
        // The log line carries the class name prefix, but the thrown message carries only the
        // reason.
        logger(sReason);
        throw new ServiceException(sReason);
    }

    private void logger(String sReason) {
        String sErr = getClass().getName() + " : " + sReason;
        LOG.ERROR("infrastructure.xml", sErr);
    }
}
