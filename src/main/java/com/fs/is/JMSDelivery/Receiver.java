/*
 * Listens on a JMS queue and turns each incoming message back into a Command for processing. The
 * constructor stores the config file and queue profile, then calls setUp. setUp reads the queue
 * settings, gets the shared QueueFactory, creates a receiver and registers this object as its
 * listener. From then on, onMessage takes the message text and hands it to handle. handle
 * deserializes it through createCommand with CommandFilter.FILTER applied, sets the config file
 * name on the command and passes it to processCommand.
 */
package com.fs.is.JMSDelivery;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.CommandFilter;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueReceiver;
import javax.jms.TextMessage;

/**
 * <p>Title: Receiver</p>
 *
 */

public class Receiver extends ServiceClient implements MessageListener
{

	private String queueName;
	private QueueFactory queueFactory;
	private QueueReceiver qReceiver;
	private String configFileName;
	private String queueProfileName;

	/**
	 * setUp runs last because it reads configFileName and queueProfileName; if it throws, the
	 * constructor fails and no listener has been registered.
	 */
	public Receiver(String _configFileName, String _queueProfileName)
		throws BaseException, ConfigException
	{
		configFileName = _configFileName;
		queueProfileName = _queueProfileName;
		queueFactory = null;
		qReceiver = null;
		setUp();
	}

	/**
	 * Text messages give their body, and any other message type is passed on as its toString text.
	 * Only a JMSException from getText is caught here, since handle catches its own failures.
	 */
	public void onMessage(Message msg)
	{
		try
		{
			String msgText;
			if (msg instanceof TextMessage)
			{
				msgText = ((TextMessage) msg).getText();
			}
			else
			{
				msgText = msg.toString();
			}
			handle(msgText);
		}
		catch (JMSException jmse)
		{
			jmse.printStackTrace();
		}
	}

	private Command createCommand(String msg)
	{
		Command c = null;
		ObjectInputStream ois = null;
		ByteArrayInputStream sbis = null;
		try
		{
			// the serialized bytes travel as ISO-8859-1 text
			sbis = new ByteArrayInputStream(msg.getBytes("ISO-8859-1"));
			ois = new ObjectInputStream(sbis);
			// The filter has to be set before readObject. A class it rejects makes readObject
			// throw InvalidClassException, which is an IOException, so the method returns null.
			ois.setObjectInputFilter(CommandFilter.FILTER);
			// A stream holding a non-Command object throws ClassCastException here; it is not
			// caught in this method and reaches the catch in handle.
			c = (Command) ois.readObject();

		}
		catch (IOException ie)
		{
			System.out.println("Could not create command ");
			return c;
		}
		catch (ClassNotFoundException ce)
		{
			System.out.println("Could not create command ");
			return c;
		}
		finally
		{
			

			// Both streams are closed in finally whether deserialization worked or not; close
			// errors are only printed.
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
					System.out.println(
						"Can not close object input stream properly");
				}

			}
			if (sbis != null)
			{
				try
				{
					sbis.close();
				}
				catch (IOException e)
				{
					System.out.println(
						"Can not close byte array input stream properly");
				}

			}

		}
		
		

		return c;
	}
	/**
	 * A null command means the text could not be deserialized, and the message is dropped. Any
	 * other failure, including one from processCommand, is printed and swallowed, so onMessage
	 * never throws from here.
	 */
	private void handle(String msg)
	{
		try
		{
			Command c = createCommand(msg);
			if (c == null)
			{
				return;
			}
			c.setConfig(configFileName);
			c = processCommand(c);
		}
		catch (Exception e)
		{
			System.out.println("Exception raised : " + e);
		}
		catch (Throwable t)
		{
			System.out.println("Exception raised : " + t);
		}

	}

	/**
	 * Loads the configuration named conf and returns the properties picked by pattern and match,
	 * turning each lookup failure into ConfigException.
	 */
	private Properties getProperties(
		String conf,
		String pattern,
		String match)
		throws BaseException, ConfigException
	{
		IConfiguration xmlConfig = null;
		Properties props = null;
		try
		{
			xmlConfig = ConfigurationFactory.getConfiguration(conf);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not find "
					+ conf
					+ " actual Exception is "
					+ ex);
		}

		if (xmlConfig == null)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not create configuration object ");

		}
		try
		{
			props = xmlConfig.getProperties(pattern, match);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not find "
					+ pattern
					+ " and "
					+ match
					+ " and actual exception is "
					+ ex);
		}

		return props;
	}

	/**
	 * Reads section/Profile with the match QProperties/ plus the profile name; for profile q1 the
	 * match is QProperties/q1. The properties initialcontextfactory, weblogicconnectionname,
	 * jmsfactoryname and queuename must all be present.
	 */
	private void setUp() throws BaseException, ConfigException
	{

		IConfiguration xmlConfig = null;
		Properties props = null;
		try
		{
			xmlConfig = ConfigurationFactory.getConfiguration(configFileName);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not find "
					+ configFileName
					+ " actual Exception is "
					+ ex);
		}

		if (xmlConfig == null)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not create configuration object ");

		}
		try
		{
			props =
				xmlConfig.getProperties(
					"section/Profile",
					"QProperties/" + queueProfileName);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": can not find "
					+ "section/profile = QProperties/"
					+ queueProfileName
					+ " and actual exception is "
					+ ex);
		}
		String initialcontextfactory =
			props.getProperty("initialcontextfactory");
		if (initialcontextfactory == null)
		{
			throw new ConfigException(
				"initialcontextfactory property not found in JMSProperties Section of file "
					+ configFileName);
		}

		String weblogicconnectionname =
			props.getProperty("weblogicconnectionname");
		if (weblogicconnectionname == null)
		{
			throw new ConfigException(
				"weblogicconnectionname property not found in JMSProperties Section of file "
					+ configFileName);
		}

		String jmsfactoryname = props.getProperty("jmsfactoryname");
		if (jmsfactoryname == null)
		{
			throw new ConfigException(
				"jmsfactoryname property not found in JMSProperties Section of file "
					+ configFileName);
		}

		queueName = props.getProperty("queuename");
		if (queueName == null)
		{
			throw new ConfigException(
				"queuename property not found in JMSProperties Section of file "
					+ configFileName);
		}

		// The factory is a static singleton, so its JNDI and connection settings come from
		// whichever Receiver or Sender reached instance() first.
		queueFactory =
			QueueFactory.instance(
				initialcontextfactory,
				jmsfactoryname,
				weblogicconnectionname);

		// Every failure in this block is rewrapped as BaseException. This includes a
		// ConfigException from the factory, and a null receiver, which makes setMessageListener
		// throw NullPointerException.
		try
		{
			qReceiver = queueFactory.getQueueReceiver(queueName);
			qReceiver.setMessageListener(this);
		}
		catch (JMSException je)
		{
			throw new BaseException(
				"Cannot create receiver for "
					+ queueName
					+ " due to JMSException "
					+ je);
		}
		catch (Throwable te)
		{
			throw new BaseException(
				"Cannot create receiver for "
					+ queueName
					+ " due to Throwable "
					+ te);
		}
		return;

	}

}
