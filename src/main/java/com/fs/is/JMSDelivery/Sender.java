/*
 * Sends a Command to a JMS queue as serialized text. processCommand first resolves, from the
 * command's target and verb, which profile and section hold the queue settings. setUp then reads
 * those settings and gets the shared QueueFactory. send serializes the command and posts it as a
 * TextMessage. The fields are overwritten on each call, and getProfileName must run before setUp
 * because setUp reads sectionName and profileName.
 */
package com.fs.is.JMSDelivery;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

/**
 * <p>Title: Sender</p>
 *
 */

public class Sender implements IService
{

	private String queueName;
	private QueueFactory queueFactory = null;
	private String profileName;
	private String sectionName;

	/**
	 * Looks up section/Profile with the match sectionName/profileName, so section QProperties with
	 * profile p1 gives QProperties/p1. A null configuration or any lookup failure ends up as
	 * ConfigException.
	 */
	private void setUp(String configFileName) throws ConfigException
	{

		IConfiguration xmlConfig = null;
		Properties props = null;
		try
		{
			xmlConfig = ConfigurationFactory.getConfiguration(configFileName);
			props = xmlConfig.getProperties("section/Profile", sectionName+"/"+profileName);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": No Logging properties in config file "
					+ configFileName);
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

		queueFactory =
			QueueFactory.instance(
				initialcontextfactory,
				jmsfactoryname,
				weblogicconnectionname);
	}

	/**
	 * Looks up section/verb with the match target/verb, for example orders/submit. Both a profile
	 * and a sectionname entry are required, and they are stored in the fields for setUp.
	 */
	private void getProfileName(
		String configFileName,
		String target,
		String verb)
		throws ConfigException
	{

		IConfiguration xmlConfig = null;
		Properties props = null;
		try
		{
			xmlConfig = ConfigurationFactory.getConfiguration(configFileName);
			props = xmlConfig.getProperties("section/verb", target + "/" + verb);
		}
		catch (Exception ex)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": No verb in config file "
					+ configFileName
					+ " for target "
					+ target
					+ " and verb "
					+ verb);
		}
		profileName = null;
		profileName = (String) props.get("profile");
		if (profileName == null)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": No onewayprofile name in config file "
					+ configFileName
					+ " for target "
					+ target
					+ " and verb "
					+ verb);

		}
		sectionName=null;
		sectionName = (String) props.get("sectionname");
		if (sectionName == null)
		{
			throw new ConfigException(
				getClass().getName()
					+ ": No oneway section name in config file "
					+ configFileName
					+ " for target "
					+ target
					+ " and verb "
					+ verb);

		}


		return;

	}

	private String createString(Command command) throws BaseException
	{
		String cmd = null;
		ByteArrayOutputStream beos = new ByteArrayOutputStream();

		try
		{
			// Closing the ObjectOutputStream flushes its buffered data into beos, which has to
			// happen before the bytes are read back as a string.
			ObjectOutputStream oos = new ObjectOutputStream(beos);
			oos.writeObject(command);
			oos.close();
			// ISO-8859-1 maps every byte to one char, so the serialized data survives as text
			cmd = beos.toString("ISO-8859-1");
			beos.close();
		}
		catch (IOException e)
		{
			System.out.println("Could not Serialize command ");
			throw new BaseException("Could not Serialize command " + e);

		}
		return cmd;
	}
	
	private void send(Command command) throws ConfigException, BaseException
	{
		// On the first send for a queue name, these calls create and cache the session, queue and
		// sender; later sends reuse them.
		QueueSender qSender = queueFactory.getQueueSender(queueName);
		QueueSession qSession = queueFactory.getQueueSession(queueName);
		try 
		{
			TextMessage msg = qSession.createTextMessage();
			String cmd = createString(command);
			if (cmd != null)
			{
				msg.setText(cmd);
				qSender.send(msg);
			}

		}
		catch (JMSException je)
		{
			throw new BaseException("Can not send message ");
		}
	}



	/**
	 * Each call reads the configuration twice, once for the verb and once for the profile, and
	 * returns the same command object it sent. A config or target that is not a String throws
	 * ClassCastException.
	 */
	public Command processCommand(Command command) throws Throwable
	{

		String verb = command.getVerb();
		String target = (String) command.getTarget();
		getProfileName((String) command.getConfig(), target, verb);
		setUp((String) command.getConfig());
		send(command);

		return command;
	}

}
