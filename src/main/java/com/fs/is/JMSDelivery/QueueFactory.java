/*
 * Keeps one lazily started QueueConnection and caches a JMS session, queue and sender per queue
 * name. Everything lives in static fields, and instance() hands out a single object over them.
 * Each getter checks its own Hashtable first. On a miss it calls createSessionandSenderandQueue,
 * which opens the connection if needed, creates a session, looks up or creates the queue, and
 * fills all three tables for that name at once. Receivers are not cached: getQueueReceiver builds
 * a new one on the cached session each time.
 */
package com.fs.is.JMSDelivery;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.configuration.ConfigException;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>Title: QueueFactory</p>
 *
 */

public class QueueFactory
{
	/**
	 * Only the first call's arguments take effect; once the instance exists, later calls get it
	 * back unchanged even with different factory or host names.
	 */
	public static QueueFactory instance(
		String _jndiFactoryName,
		String _jmsFactoryName,
		String _weblogicHostname)
	{
		if (queueFactory == null)
		{
			queueFactory =
				new QueueFactory(
					_jndiFactoryName,
					_jmsFactoryName,
					_weblogicHostname);
		}
		return queueFactory;
	}

	protected QueueFactory(
		String _jndiFactoryName,
		String _jmsFactoryName,
		String _weblogicHostname)
	{
		jndiFactoryName = _jndiFactoryName;
		jmsFactoryName = _jmsFactoryName;
		weblogicHostname = _weblogicHostname;
		queueSenderTable = new Hashtable();
		queueSessionTable = new Hashtable();
		queueTable = new Hashtable();
	}

	public QueueSender getQueueSender(String qName)
		throws ConfigException, BaseException
	{
		QueueSender qSender = null;
		qSender = (QueueSender) queueSenderTable.get(qName);
		if (qSender != null)
		{
			return qSender;
		}

		// A miss fills the session, queue and sender tables together, so after this the session
		// and queue for qName are cached too; the lookup is repeated to read the new entry.
		createSessionandSenderandQueue(qName);
		qSender = (QueueSender) queueSenderTable.get(qName);
		return qSender;
	}

	public QueueSession getQueueSession(String qName)
		throws ConfigException, BaseException
	{
		QueueSession qSession = null;
		qSession = (QueueSession) queueSessionTable.get(qName);
		if (qSession != null)
		{
			return qSession;
		}
		createSessionandSenderandQueue(qName);
		qSession = (QueueSession) queueSessionTable.get(qName);
		return qSession;

	}

	public Queue getQueue(String qName) throws ConfigException, BaseException
	{
		Queue q = null;
		q = (Queue) queueTable.get(qName);
		if (q != null)
		{
			return q;
		}
		createSessionandSenderandQueue(qName);
		q = (Queue) queueTable.get(qName);
		return q;

	}

	/**
	 * Returns null if either the queue or the session is null; otherwise a fresh receiver is
	 * created on the cached session, and any failure is rewrapped as BaseException.
	 */
	public QueueReceiver getQueueReceiver(String qname)
		throws ConfigException, BaseException
	{

		QueueReceiver qReceiver = null;
		Queue q = getQueue(qname);
		QueueSession qSession = getQueueSession(qname);
		if ((q != null) && (qSession != null))
		{
			try
			{
				qReceiver = qSession.createReceiver(q);
			}
			catch (JMSException je)
			{
				throw new BaseException(
					"JMSException "
						+ je
						+ " caught while creating reciever for "
						+ qname);
			}
			catch (Throwable te)
			{
				throw new BaseException(
					"Throwable "
						+ te
						+ " caught while creating reciever for "
						+ qname);
			}

			return qReceiver;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Reached only while qcon is null. It looks up the connection factory under jmsFactoryName
	 * through JNDI, then creates the connection and starts it, since a stopped JMS connection
	 * delivers nothing to consumers.
	 */
	private static void createQueueConnection()
		throws ConfigException, BaseException
	{
		InitialContext ic = getInitialContext();
		QueueConnectionFactory qconFactory = null;
		try
		{
			qconFactory =
				(QueueConnectionFactory) ic.lookup(jmsFactoryName);
		}
		catch (NamingException ne)
		{
			throw new ConfigException(
				"Failed to get QueueConnectionFactory named "
					+ jmsFactoryName
					+ " and the exception is "
					+ ne);
		}
		if (qconFactory == null)
		{
			throw new ConfigException(
				"Failed to get QueueConnectionFactory named "
					+ jmsFactoryName);
		}
		try
		{
			qcon = qconFactory.createQueueConnection();
		}
		catch (JMSException je)
		{
			throw new ConfigException(
				"Failed to get connection from ConnectionFactory " + je);
		}
		try
		{
			qcon.start();
		}
		catch (JMSException je)
		{
			// Clearing qcon after a failed start makes the next table miss retry the whole
			// connection setup.
			qcon = null;
			throw new ConfigException("Failed to start connection " + je);
		}

	}
	private static void createSessionandSenderandQueue(String qName)
		throws ConfigException, BaseException
	{
		if (qcon == null)
		{
			createQueueConnection();
		}

		QueueSession qSession = null;
		try
		{
			// The session is non-transacted, so sends need no commit, and AUTO_ACKNOWLEDGE lets
			// the session acknowledge received messages itself.
			qSession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		}
		catch (JMSException je)
		{
			throw new ConfigException(
				"Can not create a session for the queue " + qName);
		}
		// get the queue
		InitialContext ic = getInitialContext();
		Queue queue = null;
		try
		{
			queue = (Queue) (ic.lookup(qName));
		}
		catch (NamingException ne)
		{
			// could not find the queue hence create one
			try
			{
				// When JNDI has no binding for qName, the queue is created through the session and
				// bound under the same name so later lookups find it.
				queue = qSession.createQueue(qName);
			}
			catch (JMSException je)
			{
				throw new ConfigException(
					"Failed to get queue for name "
						+ qName
						+ " due to JMSException "
						+ je);
			}
			try
			{
				ic.bind(qName, queue);
			}
			catch (NamingException ne1)
			{
				throw new ConfigException(
					"Failed to get bind queue "
						+ qName
						+ " due to NamingException "
						+ ne1);
			}

		}

		// Session and queue are stored before the sender is made. If createSender fails, they stay
		// cached while the sender table has no entry, so a later getQueueSender call builds a new
		// session.
		queueSessionTable.put(qName, qSession);
		queueTable.put(qName, queue);

		QueueSender qSender = null;
		try
		{
			qSender = qSession.createSender(queue);
			queueSenderTable.put(qName, qSender);
		}
		catch (JMSException je)
		{
			throw new ConfigException(
				"Failed to create QueueSender  due to " + je);
		}

	}

	/**
	 * Builds a new InitialContext on every call, with jndiFactoryName as the factory class and
	 * weblogicHostname as the provider URL. A NamingException becomes ConfigException and any
	 * other failure becomes BaseException.
	 */
	private static InitialContext getInitialContext()
		throws ConfigException, BaseException

	{
		InitialContext ic = null;
		Hashtable ht = new Hashtable();
		ht.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactoryName);
		ht.put(Context.PROVIDER_URL, weblogicHostname);
		try
		{
			ic = new InitialContext(ht);
		}
		catch (Throwable t)
		{
			if (t instanceof NamingException)
			{
				throw new ConfigException(
					"Failed to get InitialContext. Check the name of the Initial context and host in the config file"
						+ t);
			}
			else
			{
				throw new BaseException(
					"Failed to get InitialContext. Check the name of the Initial context and host in the config file"
						+ t);
			}
		}
		return ic;
	}

	private static QueueFactory queueFactory = null;
	private static String jndiFactoryName;
	private static String weblogicHostname;
	private static String jmsFactoryName;
	/**
	 * One connection shared by all queue names; it is null until the first table miss and again
	 * after a failed start.
	 */
	private static QueueConnection qcon = null;
	/**
	 * These three tables share queue-name keys and are filled together.
	 */
	private static Hashtable queueSenderTable;
	private static Hashtable queueSessionTable;
	private static Hashtable queueTable;
	private static InitialContext context;
}
