/*
 * Runs a synchronous JMS request/reply exchange for one command, with subclasses building each
 * request and reading each reply. processCommand works on a clone of the command and reads the
 * request, reply-to and reply queue names for the command's verb from its configuration file. It
 * builds a JNDI context from the JMS section of infrastructure.xml and opens the queues. Then, for
 * each batch, it sends one request and waits for the reply whose correlation ID equals the
 * request's message ID, before moving on to the next batch. The batch parameters, JNDI context and
 * queue connections live in instance fields that later steps read. The finally block closes the
 * connections and returns the clone, carrying any caught exception and the accumulated response.
 */
package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidParameterException;
import com.fs.is.log.LOG;
import com.fs.is.message.MessageException;
import com.fs.is.xml.IXMLSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMS command handler.
 */
public abstract class JMSProcessor implements Serializable, IService {
    /** queue key. */
    public static final String QUEUE = "QUEUE";
    /** send queue name key. */
    public static final String SEND_QUEUE_NAME  		= "SEND_QUEUE_NAME";
    /** receive queue name key. */
    public static final String RECEIVE_QUEUE_NAME 	= "RECEIVE_QUEUE_NAME";
    /** receive queue timeout key. */
    public static final String RECEIVE_QUEUE_TIMEOUT 	= "RECEIVE_QUEUE_TIMEOUT";
    /**
     * Per-batch parameter key: its String value is set as JMSCorrelationID on the outgoing request
     * only; replies are matched by the request's message ID instead.
     */
    public static final String MESSAGE_CORRELATIONID 	= "CORRELATIONID";
    public static final String MESSAGE_TO_QUEUE = "MESSAGE_TO_QUEUE";
    public static final String MESSAGE_FROM_QUEUE = "MESSAGE_FROM_QUEUE";
    // NOTE: do not change these define values: 
    // they match the JMS Defines in DeliveryMode
    public static final int MESSAGE_PERSISTANT 	= DeliveryMode.PERSISTENT;
    public static final int MESSAGE_NON_PERSISTANT= DeliveryMode.NON_PERSISTENT;
    /**
     * Per-batch parameter key whose value must be an Integer, or the cast in sendRequest fails;
     * when absent, MESSAGE_PERSISTANT is used.
     */
    public static final String MESSAGE_DELIVERY_MODE = "MESSAGE_DELIVERY_MODE";
    /**
     * Per-batch parameter key whose value must be a Long; when absent, 0 is used, which in JMS
     * means the message does not expire.
     */
    public static final String MESSAGE_EXPIRATION 	= "MESSAGE_EXPIRATION";
    /**
     * Per-batch parameter key whose value must be an Integer; when absent,
     * Message.DEFAULT_PRIORITY is used.
     */
    public static final String MESSAGE_PRIORITY 	= "MESSAGE_PRIORITY";

	/*
	** Configuration attribute names for the IDS verb section
	*/
    public static final String REQUEST_QUEUE = "requestqueue";
    /**
     * Optional: when blank, requests are sent with a null JMSReplyTo.
     */
    public static final String REPLY_TO_QUEUE = "replytoqueue";
    /**
     * Required, like requestqueue: processCommand throws DataServiceException when it is missing
     * or blank.
     */
    public static final String REPLY_QUEUE = "replyqueue";
	/**
	 * Key under which textMessageToXML stores the parsed reply, always in response row 1.
	 */
	public final static String REPLY = "REPLY";

    /** show message verbosely. */
    public transient boolean showMessages = false;

    /** configuration interface. */
    protected transient IConfiguration iConfig = null; 
    /** inbound command. */
    protected transient Command  command = null; 
    /** outbound command structure. */
	protected transient Command  outCmd; 

	/**
	 * One map per batch, where batch n reads index n-1; the array length sets how many
	 * request/reply rounds processCommand runs.
	 */
	private transient Map[]	_parameters = null;
    /**
     * Built once when the object is created and never reassigned by processCommand, so values set
     * on one call stay for later calls on the same instance.
     */
    protected transient MutableDataAccessResponse _response  = new MutableDataAccessResponse();

	/**
	 * Rebuilt on each processCommand call and used for every factory and queue lookup and bind.
	 */
	private transient InitialContext context = null;
    /**
     * Request-side factory, connection, session and sender, set up by getRequestJMSQueue and
     * initializeRequestQueue and closed by closeRequestQueue.
     */
    private transient QueueConnectionFactory requestQConFactory = null;
    private transient QueueConnection  requestQCon = null;
    private transient QueueSession  requestQSession  = null;
    private transient QueueSender requestQSender = null;

    private transient QueueConnectionFactory replyToQConFactory = null;
    /**
     * Set only when the reply-to queue is not found in JNDI and has to be created; otherwise these
     * stay null.
     */
    private transient QueueConnection  replyToQCon = null;
    private transient QueueSession  replyToQSession  = null;
    private transient QueueReceiver replyToQReceiver = null;

    /**
     * Reply-side objects; replyQReceiver is replaced with a new receiver on each batch in
     * receiveReply.
     */
    private transient QueueConnectionFactory replyQConFactory = null;
    private transient QueueConnection  replyQCon = null;
    private transient QueueSession  replyQSession  = null;
    private transient QueueReceiver replyQReceiver = null;

    /**
     * JMS command processor.
     * @param cmd inbound command object
     * @return command object with response
     */
    public final Command processCommand(Command cmd) throws Throwable {
    	String requestQueueName;
		String replyToQueueName;
		Queue replyToQueue;
		String replyQueueName;
		Queue replyQueue;
		
		Properties jmsProps;
		Message replyMessage = null;
		String correlationID;

    	// Works on clones of cmd; outCmd, a second clone, is what gets the exception and response.
    	command = (Command)cmd.clone();
    	// Names the configuration file that holds the IDS verb sections with the queue names.
    	String config = (String)command.getConfig();
    	outCmd = (Command)command.clone();
    	Throwable exc = null;
    	// Starts at 1 so that an error raised before the loop is logged as batch 1.
    	int batch = 1;

		// This cast runs before the try, so a request that is not a DataAccessRequest throws
		// straight to the caller instead of coming back in outCmd.
		DataAccessRequest request = (DataAccessRequest)command.getRequest();
		// Parameters must be stored first, because sendRequest, receiveReply and
		// getNumberOfBatches all read them.
		try { setParameters(request.getParameters());

			iConfig = ConfigurationFactory.getConfiguration(config);

			// Looks up attribute requestqueue in the verb entry; for verb GET this is the entry
			// "IDS/GET". The value is a topic name under infrastructure/jms.
			requestQueueName = iConfig.getAttribute( "section/verb"
										, "IDS/"+command.getVerb()
										, REQUEST_QUEUE
										);
			LOG.DEBUG("ids.xml",getClass().getName()+" using "+config+" with " + requestQueueName);
			
			// A value made only of spaces counts as missing.
			if ((requestQueueName == null) || (requestQueueName.trim().length()==0)) {
				LOG.ERROR("ids.xml",getClass().getName()+" Request Queue not found in IDS/"+command.getVerb());
				throw new com.fs.is.ids.exceptions.DataServiceException("A requestqueue must be supplied in the config file");
			}

			replyToQueueName = iConfig.getAttribute( "section/verb"
										, "IDS/"+command.getVerb()
										, REPLY_TO_QUEUE
										);
			LOG.DEBUG("ids.xml",getClass().getName()+" using "+config+" with " + replyToQueueName);
			
			// A missing reply-to queue becomes "" so that the reply-to lookup further down is
			// skipped.
			if ((replyToQueueName == null) || (replyToQueueName.trim().length()==0)) {
				LOG.DEBUG("ids.xml",getClass().getName()+" Reply To Queue not found in IDS/"+command.getVerb());
    			replyToQueueName = "";
			}			

			replyQueueName = iConfig.getAttribute( "section/verb"
										, "IDS/"+command.getVerb()
										, REPLY_QUEUE
										);
			LOG.DEBUG("ids.xml",getClass().getName()+" using "+config+" with " + replyQueueName);
			
			if ((replyQueueName == null) || (replyQueueName.trim().length()==0)) {
				LOG.ERROR("ids.xml",getClass().getName()+" Reply Queue not found in IDS/"+command.getVerb());
				throw new com.fs.is.ids.exceptions.DataServiceException("A replyqueue must be supplied in the config file");
			}

			// Supplies the JNDI_FACTORY and host properties used to build the context.
			jmsProps = getJMSProperties();

			context = getInitialContext(jmsProps);
			if (context == null) {
				LOG.ERROR("ids.xml", "JMS Processor Failed to get InitialContext");
			} else {
				LOG.DEBUG("ids.xml", "JMS Processor got initial context");
			}

			// without a reply to queue the request goes with no JMSReplyTo
			replyToQueue = replyToQueueName.length()==0 ? null : getReplyToQueue(replyToQueueName);
			LOG.DEBUG("ids.xml", "Initialized reply to queue");

			// Creates the sender and starts the request connection before any batch is sent.
			initializeRequestQueue(requestQueueName);
			LOG.DEBUG("ids.xml", "Initialized request queue");

			// Only resolves the reply queue; a receiver is created per batch once the correlation
			// ID is known.
			replyQueue = getReplyQueue(replyQueueName);
			LOG.DEBUG("ids.xml", "Initialized reply queue");

			// Batches run strictly in turn, with one request outstanding at a time: 3 parameter
			// maps give send/receive/populate for batches 1, 2 and 3. With a null parameter array,
			// getNumberOfBatches throws and the catch records it.
			for (batch = 1; batch <= getNumberOfBatches(); ++batch) {
				LOG.DEBUG("ids.xml", "Working on batch " + batch);
				// Returns the provider-assigned message ID of the request just sent, which becomes
				// the reply selector.
				correlationID = sendRequest(replyToQueue, batch);
				LOG.DEBUG("ids.xml", "Sent request for batch " + batch);

				replyMessage = receiveReply(replyQueue, correlationID, batch);
				LOG.DEBUG("ids.xml", "Received reply for batch " + batch);
				// The reply may be null when the receive timed out or used no-wait, so
				// populateResponse gets null in that case.
				populateResponse(replyMessage);
				LOG.DEBUG("ids.xml", "Populated response for batch " + batch);
			}

		} catch (Throwable e) {
			// Catches every Throwable, Errors included, and keeps it to return in outCmd.
			LOG.ERROR("ids.xml",getClass().getName()+" batch "+batch+" Caught " +e.toString());
			exc = e;
		} finally {
			// Each close is null-guarded, so it can run when setup stopped partway. If a close
			// throws, the remaining closes and the return are skipped and that JMSException
			// reaches the caller.
			closeReplyQueue();
			closeRequestQueue();
			closeReplyToQueue();

			// Because the return is inside finally, a failure from the try is reported only
			// through outCmd; exc stays null on success.
			outCmd.setException(exc);
			outCmd.setResponse(_response);
			return outCmd;
		}
	}

	/**
	** ====================================================================
	** Request initialize
	** ====================================================================
	*/
    private void initializeRequestQueue(String requestQueueName)
    		throws ConfigException, NamingException, JMSException {
		Queue requestQueue = null;
		// Reads the QUEUE and JMS_FACTORY properties of topic
		// infrastructure/jms/<requestQueueName>.
		Properties requestTopicProps = getTopicProperties(requestQueueName);

    	requestQueue = getRequestJMSQueue(requestTopicProps);
        requestQSender = requestQSession.createSender(requestQueue);
		requestQCon.start();
	}

    private Queue getRequestJMSQueue(Properties requestTopicProps) 
    		throws NamingException, JMSException {
		Queue requestQueue = null;

		// QUEUE is the JNDI name of the destination, and JMS_FACTORY is the JNDI name of its
		// connection factory.
		String requestJMSQueueName  = requestTopicProps.getProperty(QUEUE);
		String requestJMSFactoryName= requestTopicProps.getProperty("JMS_FACTORY");

		LOG.DEBUG("ids.xml", "Lookup JMS_FACTORY "+requestJMSFactoryName);
		// A lookup failure here throws NamingException, since only the queue lookup below falls
		// back to creation.
		requestQConFactory = (QueueConnectionFactory) context.lookup(
												  					requestJMSFactoryName
																);
		if (requestQConFactory == null) {
			LOG.ERROR("ids.xml", "JMS Processor Request Failed to Create queue");
		} else {
			LOG.DEBUG("ids.xml", "JMS Processor Request Creating queue");
		}

		// Create a connection from the queue factory
		requestQCon = requestQConFactory.createQueueConnection();
		if (requestQCon == null) {
			LOG.ERROR("ids.xml", "JMS Processor Send Failed to Create queue session");
		} else {
			LOG.DEBUG("ids.xml", "JMS Processor Send Creating queue session");
		}
		// Create the sessions
		requestQSession = requestQCon.createQueueSession(false
							, Session.AUTO_ACKNOWLEDGE);

		LOG.DEBUG("ids.xml", "requestQSession=["+requestQSession+"]");

		// Use the queue name as the JNDI index
		// Lookup the destination object using its JNDI name
		LOG.DEBUG("ids.xml", "JMS Processor Send looking up  queue "+requestJMSQueueName);
		// When the queue is not bound in JNDI, it is created through the session and bound under
		// the same name, so later lookups find it.
		try {
			requestQueue = (Queue) context.lookup(requestJMSQueueName);
		} catch (NamingException ne) {
	        LOG.DEBUG("ids.xml", "JMS Processor looking for queue failed. queue="+requestJMSQueueName);
	        LOG.DEBUG("ids.xml", "Exception Explanation is -> "+ne.getExplanation());
	        LOG.DEBUG("ids.xml", "Exception is -> "+ne.toString());
			if (requestQSession == null)
				throw ne;
			requestQueue = requestQSession.createQueue(requestJMSQueueName);
			context.bind(requestJMSQueueName, requestQueue);
		}
		return requestQueue;
	}

	/**
	 * Closes sender, then session, then connection; a null field is skipped.
	 */
	private void closeRequestQueue() throws JMSException {
		if (requestQSender != null)
			requestQSender.close();
		if (requestQSession != null)
			requestQSession.close();
		if (requestQCon != null)
			requestQCon.close();
	}

    /**
     * Send JMS message request.
     */
    private String sendRequest(Queue replyToQueue
    												, int batch) throws Throwable {
		Message msg;
		Object requestMessage = null;
		Integer deliveryMode = null;
		Long expiration = null;
		Integer priority = null;
		String correlationID;

		// Create request message
		requestMessage = createRequest(batch);
		if (requestMessage==null)
			throw new com.fs.is.ids.exceptions.InvalidParameterException( "Request message not specified");

		// Get required parameters
		deliveryMode  = (Integer)getParameter(MESSAGE_DELIVERY_MODE,batch);
		if (deliveryMode==null)
			deliveryMode = new Integer(MESSAGE_PERSISTANT);
		expiration    = (Long)   getParameter(MESSAGE_EXPIRATION,batch);
		if (expiration == null) 
			expiration = new Long(0L);
		priority	  = (Integer)getParameter(MESSAGE_PRIORITY,batch);
		if (priority == null)
			priority = new Integer(Message.DEFAULT_PRIORITY);
		correlationID = (String)getParameter(MESSAGE_CORRELATIONID,batch);

		// Order matters: an IXMLSerializable object is sent as XML text even if it is also a
		// Serializable. It must also be a com.fs.is.message.Message, or the cast below fails.
		if (requestMessage instanceof IXMLSerializable) {
			msg = requestQSession.createTextMessage();
			com.fs.is.message.Message data = (com.fs.is.message.Message)requestMessage;
			LOG.DEBUG("ids.xml", "Request data=["+data+"] data.toXML()=["+data.toXML()+"]");
			((TextMessage)msg).setText(data.toXML());
		} else if (requestMessage instanceof String) {
			msg = requestQSession.createTextMessage();
			String data = (String)requestMessage;
			LOG.DEBUG("ids.xml", "Request data=["+data+"]");
			((TextMessage)msg).setText(data);
		} else if (requestMessage instanceof Serializable) {
			msg = requestQSession.createObjectMessage();
			Serializable data = (Serializable)requestMessage;
			LOG.DEBUG("ids.xml", "Request data=["+data+"]");
			((ObjectMessage)msg).setObject(data);
		} else {
			// Reached only for objects that are neither text nor Serializable.
			throw new com.fs.is.message.MessageException( getClass().getName()+":Unsupported Message Type - "
														   +requestMessage.getClass().getName()
														);
		}

		msg.setJMSDeliveryMode(deliveryMode.intValue());
		msg.setJMSExpiration(expiration.longValue());
    	msg.setJMSPriority(priority.intValue());

		// replyToQueue is null when no reply-to queue is configured.
		msg.setJMSReplyTo(replyToQueue);
		msg.setJMSCorrelationID(correlationID);

		requestQSender.send(msg);
		correlationID = msg.getJMSCorrelationID();
		LOG.DEBUG("ids.xml", "Sent request with correlationID=["+correlationID+"]");
		// JMSMessageID is assigned by the provider on send, so it is read only after send; that
		// ID, not the correlation ID parameter, is returned for matching the reply.
		correlationID = msg.getJMSMessageID();
		LOG.DEBUG("ids.xml", "Sent request with messageID=["+correlationID+"]");
		return correlationID;
    }

    /**
     * Returns the decimal form of ceil(random × 10^maxsize), an integer from 0 to 10^maxsize:
     * maxsize 3 gives a value from 0 to 1000. The cap of 18 keeps 10^18 within a long, which 10^19
     * would exceed.
     */
    protected String getMark(int maxsize) {
    	int lim=18;

    	// Zero or a negative size gives an empty string.
    	if (maxsize <= 0)
    		return "";
    	if (maxsize > lim)
    		maxsize = lim;
    	return new Long(new Double(Math.ceil(Math.random()*Math.pow(10.0,maxsize))).longValue()).toString();
    }

	/*
	** ====================================================================
	** Outbound initialize
	** ====================================================================
	*/
    private Queue getReplyToQueue(String replyToQueueName)
    		throws ConfigException, NamingException, JMSException {
		// Reads the QUEUE and JMS_FACTORY properties of topic
		// infrastructure/jms/<replyToQueueName>.
		Properties replyToTopicProps = getTopicProperties(replyToQueueName);

    	Queue replyToQueue = getReplyToJMSQueue(replyToTopicProps);
	    return (replyToQueue);
	}

    private Queue getReplyToJMSQueue(Properties replyToTopicProps) 
    		throws NamingException, JMSException {
		Queue replyToQueue = null;

		String replyToJmsQueueName  = replyToTopicProps.getProperty(QUEUE);
		String replyToJmsFactoryName= replyToTopicProps.getProperty("JMS_FACTORY");

		// Use the queue name as the JNDI index
		// Lookup the destination object using its JNDI name
		LOG.DEBUG("ids.xml", "JMS Processor Reply To looking up queue "+replyToJmsQueueName);
		// When the queue is found in JNDI, no factory, connection or session is opened for the
		// reply-to side.
		try {
			// See if the Reply To Queue has already been created
			replyToQueue = (Queue) context.lookup(replyToJmsQueueName);
		} catch (NamingException ne) {
	        LOG.DEBUG("ids.xml", "JMS Processor looking for Reply To queue failed. queue="+replyToJmsQueueName);
	        LOG.DEBUG("ids.xml", "Exception Explanation is -> "+ne.getExplanation());
	        LOG.DEBUG("ids.xml", "Exception is -> "+ne.toString());
			// Not there, so create it

			LOG.DEBUG("ids.xml", "Lookup JMS_FACTORY "+replyToJmsFactoryName);
			// Only on a JNDI miss is the factory looked up and a connection opened. The connection
			// is never started, because it serves only to create the queue object.
			QueueConnectionFactory replyToQconFactory = (QueueConnectionFactory) context.lookup(
												  					replyToJmsFactoryName
																);
			if (replyToQconFactory == null) {
				LOG.ERROR("ids.xml", "JMS Processor Reply To Failed to Create queue");
			} else {
				LOG.DEBUG("ids.xml", "JMS Processor Reply To Creating queue");
			}

			// Create a connection from the queue factory
			replyToQCon = replyToQconFactory.createQueueConnection();
			if (replyToQCon == null) {
				LOG.ERROR("ids.xml", "JMS Processor Reply To Failed to Create queue session");
			} else {
				LOG.DEBUG("ids.xml", "JMS Processor Reply To Creating queue session");
			}
			// Create the sessions
			replyToQSession = replyToQCon.createQueueSession(false
							, Session.AUTO_ACKNOWLEDGE);
			LOG.DEBUG("ids.xml", "replyToQSession=["+replyToQSession+"]");
		
			replyToQueue = replyToQSession.createQueue(replyToJmsQueueName);
			// Binds the new queue under its name so the next lookup finds it.
			context.bind(replyToJmsQueueName, replyToQueue);
		}
		return replyToQueue;
	}

	/**
	 * Closes only what the reply-to setup opened; after a JNDI hit, every field is null and
	 * nothing is closed.
	 */
	private void closeReplyToQueue() throws JMSException {
		if (replyToQReceiver != null)
			replyToQReceiver.close();
		if (replyToQSession != null)
			replyToQSession.close();
		if (replyToQCon != null)
			replyToQCon.close();
	}

	/*
	** ====================================================================
	** Inbound initialize
	** ====================================================================
	*/
    private Queue getReplyQueue(String replyQueueName)
    		throws ConfigException, NamingException, JMSException {
		// Reads the QUEUE and JMS_FACTORY properties of topic infrastructure/jms/<replyQueueName>.
		Properties replyTopicProps = getTopicProperties(replyQueueName);

    	Queue replyQueue = getReplyJMSQueue(replyTopicProps);
	    return (replyQueue);
	}

    private Queue getReplyJMSQueue(Properties replyTopicProps) 
    		throws NamingException, JMSException {
		Queue replyQueue = null;

		String replyJmsQueueName  = replyTopicProps.getProperty(QUEUE);
		String replyJmsFactoryName= replyTopicProps.getProperty("JMS_FACTORY");

		LOG.DEBUG("ids.xml", "Lookup JMS_FACTORY "+replyJmsFactoryName);
		// Unlike the reply-to side, a connection and session are always opened here, because the
		// receivers are created from this session.
		QueueConnectionFactory replyQconFactory = (QueueConnectionFactory) context.lookup(
												  					replyJmsFactoryName
																);
		if (replyQconFactory == null) {
			LOG.ERROR("ids.xml", "JMS Processor Reply Failed to Create queue");
		} else {
			LOG.DEBUG("ids.xml", "JMS Processor Reply Creating queue");
		}

		// Create a connection from the queue factory
		replyQCon = replyQconFactory.createQueueConnection();
		if (replyQCon == null) {
			LOG.ERROR("ids.xml", "JMS Processor Reply Failed to Create queue session");
		} else {
			LOG.DEBUG("ids.xml", "JMS Processor Reply Creating queue session");
		}
		// Create the sessions
		replyQSession = replyQCon.createQueueSession(false
							, Session.AUTO_ACKNOWLEDGE);
		LOG.DEBUG("ids.xml", "replyQSession=["+replyQSession+"]");

		// Use the queue name as the JNDI index
		// Lookup the destination object using its JNDI name
		LOG.DEBUG("ids.xml", "JMS Processor Reply looking up  queue "+replyJmsQueueName);
		try {
			replyQueue = (Queue) context.lookup(replyJmsQueueName);
		} catch (NamingException ne) {
	        LOG.DEBUG("ids.xml", "JMS Processor looking for queue failed. queue="+replyJmsQueueName);
	        LOG.DEBUG("ids.xml", "Exception Explanation is -> "+ne.getExplanation());
	        LOG.DEBUG("ids.xml", "Exception is -> "+ne.toString());
			// Without a session nothing can create the queue, so the lookup failure is rethrown.
			if (replyQSession == null)
				throw ne;
			replyQueue = replyQSession.createQueue(replyJmsQueueName);
			context.bind(replyJmsQueueName, replyQueue);
		}
		return replyQueue;
	}

	/**
	 * Closes the last receiver created, then the session, then the connection.
	 */
	private void closeReplyQueue() throws JMSException {
		if (replyQReceiver != null)
			replyQReceiver.close();
		if (replyQSession != null)
			replyQSession.close();
		if (replyQCon != null)
			replyQCon.close();
	}

	private byte[] CorrId = { 0x41, 0x4D, 0x51, 0x21, 0x4E, 0x45, 0x57, 0x5F
							, 0x53, 0x45, 0x53, 0x53, 0x49, 0x4F, 0x4E, 0x5F
							, 0x43, 0x4F, 0x52, 0x52, 0x45, 0x4C, 0x49, 0x44
							};
    /**
     * Receive reply JMS message.
     */
    private Message receiveReply(Queue replyQueue, String correlationID, int batch) throws Throwable {
    	Message msg = null;
		// Must be an Integer if present: a negative value means do not wait, null or 0 means wait
		// with no limit, and a positive value is milliseconds.
		Integer timeout = (Integer)getParameter(RECEIVE_QUEUE_TIMEOUT,batch);

		try {
			// Without an ID, the receiver takes the next message on the queue. Otherwise a
			// selector restricts it to the matching reply: message ID ID:42 gives
			// JMSCorrelationID='ID:42'.
			if ((correlationID==null)||(correlationID.length()==0)) {
				LOG.DEBUG("ids.xml", "Message Receiver createReceiver");
				replyQReceiver = replyQSession.createReceiver(replyQueue);
			} else {
				LOG.DEBUG("ids.xml", "Message Receiver createReceiver with JMSCorrelationID='"+correlationID+"'");
				replyQReceiver = replyQSession.createReceiver(replyQueue, "JMSCorrelationID='"+correlationID+"'");
			}

			// The connection must be started for the receiver to get any messages.
			replyQCon.start();

			// receiveNoWait returns null when no matching reply is already waiting.
			if ((timeout!=null) && (timeout.intValue()<0)) {
				LOG.DEBUG("ids.xml", "receiveReply : replyQReceiver.receiveNoWait()");
				msg = replyQReceiver.receiveNoWait();
				LOG.DEBUG("ids.xml", "Reply msg=["+msg+"]");
			} else {
				// without a timeout the reply is waited for (receive(0) waits with no limit)
				LOG.DEBUG("ids.xml", "receiveReply : replyQReceiver.receive("+timeout+")");
				msg = replyQReceiver.receive(timeout==null ? 0 : timeout.intValue());
				LOG.DEBUG("ids.xml", "Reply msg=["+msg+"]");
			}

			// Stopping the connection halts delivery between batches, until the next receiveReply
			// starts it again.
			replyQCon.stop();
		} catch (JMSException jmse) {
			LOG.ERROR("ids.xml", "Message Receiver Error while receiving JMS message: "+ jmse.toString());
			jmse.printStackTrace();
			throw jmse;
		} 
		return msg;
    }

	/*
	** ====================================================================
	** Utils
	** ====================================================================
	*/
	/**
	** load the configuration file
	**/
	private Properties getJMSProperties() throws ConfigException {
		// Reads entry infrastructure/jms of section/component in infrastructure.xml; any failure
		// is turned into a ConfigException.
		IConfiguration config = null;
		Properties props = null;
		
		try {config = ConfigurationFactory.getConfiguration("infrastructure.xml");
			 props = config.getProperties("section/component"
										, "infrastructure/jms"
										);
		}catch (Exception ex) {
			LOG.ERROR("ids.xml", "MessageSender no JMS properties in infrastructure.xml");
			throw new com.fs.is.configuration.ConfigException(getClass().getName()+": No JMS properties in infrastructure.xml");
		}
		
		return props;
	}

	/**
	 * Reads entry infrastructure/jms/<topic> under section/component/topic: topic orders gives
	 * infrastructure/jms/orders, which should hold QUEUE and JMS_FACTORY.
	 */
	private Properties getTopicProperties(String topic) throws ConfigException {
		IConfiguration config = null;
		Properties props = null;
		
		try {config = ConfigurationFactory.getConfiguration("infrastructure.xml");
			 props = config.getProperties("section/component/topic"
										, "infrastructure/jms/"+topic);
		}catch (Exception ex) {
			LOG.ERROR("ids.xml", "MessageSender No topic properties in infrastructure.xml");
			throw new com.fs.is.configuration.ConfigException(getClass().getName()+": No topic properties in infrastructure.xml for "+topic);
		}
		
		return props;
	}
		
	/**
	** Get JMS initial context
	***/
	private InitialContext getInitialContext(Properties props) throws NamingException {
		// Hashtable rejects null values, so a missing JNDI_FACTORY or host property makes put
		// throw NullPointerException.
		Hashtable env = new Hashtable();
		env.put( InitialContext.INITIAL_CONTEXT_FACTORY
			   , props.getProperty("JNDI_FACTORY")
			   );

		env.put( InitialContext.PROVIDER_URL
			   , props.getProperty("host")
			   );

		return new InitialContext(env);
	}

	/**
	 * Returns, in their original order, the maps whose value under idKey equals idValue; an empty
	 * array when none match. idValue must be non-null whenever maps is non-empty, since equals is
	 * called on it.
	 */
	protected Map[] getMapsForID(Object idValue, String idKey, Map[] maps) {
		Map 	map;
		Map[]   retArr;
		ArrayList list;

		list = new ArrayList();
		for (int i=0;i<maps.length;++i) {
			map = maps[i];
			if (idValue.equals(map.get(idKey))) {
				list.add(map);
			}
		}
		
		retArr = new Map[list.size()];
		list.toArray(retArr);

		return retArr;
	}

	/**
	 * Joins two map arrays: each map in idMaps gets, under key, the maps from maps that share its
	 * idKey value. An order with ORDER_ID 7 gets every line map whose ORDER_ID is 7. A null array
	 * on either side does nothing.
	 */
	protected void addMapsToID(Map[] idMaps, String idKey, Map[] maps, String key) {
		if ((idMaps==null)||(maps==null))
			return;

		int i;
		for (i=0;i<idMaps.length;++i) {
			addMapsToID(idMaps[i], idKey, maps, key);
		}
	}

	/**
	 * A target without idKey passes a null ID, which fails in getMapsForID unless src is empty,
	 * where it yields an empty array.
	 */
	protected void addMapsToID(Map target, String idKey, Map[] src, String key) {
		if ((target==null)||(src==null))
			return;

		Object id;
		id = target.get(idKey);
		target.put(key, getMapsForID(id,idKey,src));
	}

    /**
     * Get a parameter of a batch.
     * @param name parameter name
     * @param batch batch number, starting at 1
     * @return reference to parameter (may be null)
     */
    protected Object getParameter(String name, int batch)  throws com.fs.is.ids.exceptions.InvalidParameterException, com.fs.is.ids.exceptions.DataServiceException {
    	// With no parameters set, every lookup returns null instead of failing.
    	if (_parameters == null) {
    		return null;
    	}
    	
    	if ((name==null)||(name.trim().length()==0)) {
    		throw new com.fs.is.ids.exceptions.DataServiceException( "Invalid name: null or empty");
    	}
    	
    	// Valid batches are 1 through the array length: with 2 maps, batch 0 or 3 throws.
    	if ((batch<1)||(batch>_parameters.length)) {
    		throw new com.fs.is.ids.exceptions.DataServiceException( "Batch is out of range: "+batch);
    	}

    	Map pars = _parameters[batch-1]; // index from 0
    	
    	if (pars==null) {
    		return null;
    	}
    	
    	return pars.get(name);
    }

    /**
     * Set parameters.
     * @param pars parameters as an array of maps.
     */
    private void setParameters(Map[] pars) {
        // Stores the caller's array itself, so later changes to it are seen here.
        _parameters = pars;
    }
    
    /**
     * Throws NullPointerException when no parameter array was set.
     */
    protected int getNumberOfBatches() {
		LOG.DEBUG("ids.xml", "_parameters=["+_parameters+"]");
        return _parameters.length;
    }

    public IXMLSerializable textMessageToXML(String msgText) throws ClassNotFoundException
			, InstantiationException
			, com.fs.is.ids.exceptions.DataServiceException
			, IllegalAccessException {
        // Returned as-is when the text is not XML or has no instantiate= attribute.
        IXMLSerializable message = new com.fs.is.message.Message(); // must provide a default
		String sClassName;
		
		// For XML text, the class to instantiate is named in its instantiate= attribute
		if (msgText.startsWith("<?xml")) {
			int i = msgText.indexOf("instantiate=");
			if (i>0) {
				// The class name runs from just after instantiate= (12 characters) to the next
				// space. It must be unquoted and followed by a space: instantiate=com.x.Foo a="b"
				// yields com.x.Foo.
				int iEnd = msgText.indexOf(" ",i);
				sClassName = msgText.substring( i+12
												, iEnd);
				// Loads the class without initializing it and checks the type before any instance
				// is made.
				Class hClass = Class.forName(sClassName, false, JMSProcessor.class.getClassLoader());
				if (!IXMLSerializable.class.isAssignableFrom(hClass)) {
					throw new com.fs.is.ids.exceptions.DataServiceException( "Class is not an IXMLSerializable: "+sClassName);
				}
				// The class needs an accessible no-argument constructor.
				message = (IXMLSerializable)hClass.newInstance();
				message.fromXML(msgText);
				// Always stored in row 1, whichever batch the reply came from.
				_response.setValue(1, REPLY, message);
			}		
		}
		return message;
	}


	/* SUBCLASS OVERRIDES REQUIRED HERE */
    /**
     * JMS replyMessage message.
     * 
     * @param replyMessage reference to JMS replyMessage message
     */
    protected abstract void populateResponse(Message replyMessage) throws ClassNotFoundException
			, com.fs.is.ids.exceptions.DataServiceException
			, JMSException
			, com.fs.is.message.MessageException
			, InstantiationException
			, IllegalAccessException;
	

	/*
	** templates to enable subclasses to check required parameters
	*/
    protected final boolean required(String key) {
    	// Checks only the first batch's map; with no batches the key counts as absent.
    	if (getNumberOfBatches()>0)
    		return getParameters()[0].containsKey(key);
    	return false;
    }
    
	/**
	* Get Parameters.
	* @return Map array with parameters.
	*/
	protected Map[] getParameters () {
    	// Returns the stored array itself, not a copy.
    	return _parameters;
	}

    /**
     * Create request message.
     * @param batch batch number
     * @return request message: a com.fs.is.message.Message, a String or another Serializable
     * @throws com.fs.is.ids.exceptions.DataServiceException
     */
    protected abstract Object createRequest(int batch) throws com.fs.is.ids.exceptions.DataServiceException;
}
