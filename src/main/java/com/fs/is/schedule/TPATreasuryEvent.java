package com.fs.is.schedule;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.message.MessageException;
import com.fs.is.message.MessageRequest;

import java.util.Properties;

/**
 * Runs for a scheduled event: receives a message from the event's topic, optionally load balances
 * it, then passes it to the configured worker.
 */
public class TPATreasuryEvent implements IService {

    public TPATreasuryEvent() {
    }

    //---------------------------------------------------------------------
    public Command processCommand(Command command) throws Throwable {

        MessageRequest message = new MessageRequest();
        ServiceClient serviceClient = new ServiceClient();

        try {
/**
    TPATreasuryEvent requires the following properties passed in the
    command:

    - configfile   : configuration file that will process the message
    - topic        : topic that API will receive the message from
    - verb         : worker verb that will process the message
    - target       : registered worker name
    - LoadBalance  : true or false used to load balance the
                     message to another server
*/

            Command cmd = new Command();
            if (VERBOSE) {
                log("Message Receiver received request");
            }
            // The request must be the event Properties; any other type throws ClassCastException,
            // which the catch below reports.
            Properties props = (Properties) command.getRequest();

            // store topic
            message.setTopic(props.getProperty("topic"));

            // message request
            cmd.setVerb("ReceiveMessage");
            // ReceiveMessage goes to the Message target with only the topic set, and its response
            // replaces message.
            cmd.setConfig("scheduler.xml");
            cmd.setTarget("Message");

            cmd.setRequest(message);
            cmd = serviceClient.processCommand(cmd);
            message = (MessageRequest) cmd.getResponse();

            // load balance - optional
            String sLoadBalanced = props.getProperty("LoadBalance", "false");
            // Only a value equal to "true", ignoring case, turns load balancing on; a
            // missing value defaults to false.
            Boolean bLoadBalanced = new Boolean(sLoadBalanced);

            if (bLoadBalanced.booleanValue()) {
                // Reuses the command returned by the receive call, changing only its
                // target and request.
                cmd.setTarget("MessageLB");
                cmd.setRequest(message);

                cmd = serviceClient.processCommand(cmd);

                message = (MessageRequest) cmd.getResponse();
            }

            // target specific code
            cmd = new Command();
            cmd.setVerb(props.getProperty("verb"));
            cmd.setConfig(props.getProperty("configfile"));
            cmd.setTarget(props.getProperty("target"));

            cmd.setRequest(message);

            cmd = serviceClient.processCommand(cmd);

            // True is set only after every call returns without throwing.
            command.setResponse(new Boolean(true));
        } catch (Throwable thEx) {
            if (VERBOSE) {
                log("Message Sender recieved Throwable:" + thEx.toString());
            }

            // Failures never leave this method: the caller gets false plus a
            // MessageException carrying the original text.
            MessageException me = new MessageException(
                this.getClass().getName() +":processCommand"+thEx);

            command.setResponse(new Boolean(false));
            command.setException(me);
        }

        return command;
    }

    //---------------------------------------------------------------------
    private void log(String s) {
        if (VERBOSE) {
            System.out.println(s);
        }
    }

    private String configFile;
    private String target;
    private String queueName;
    /**
     * Constant true, so log() always prints.
     */
    private final boolean VERBOSE = true;
}
