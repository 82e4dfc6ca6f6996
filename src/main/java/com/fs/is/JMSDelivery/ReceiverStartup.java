/*
 * WebLogic startup hook that reads the configfile and queueprofile arguments, logs what it found,
 * and builds a Receiver when both are present. setServices has to be called before startup,
 * because every log line goes through the stored services.
 */
package com.fs.is.JMSDelivery;

import java.util.Hashtable;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

/**
 * <p>Title: ReceiverStartup</p>
 *
 */

public class ReceiverStartup implements T3StartupDef {

	private T3ServicesDef services;

	public void setServices(T3ServicesDef services)
	{
		this.services = services;
	}

	public String startup(String name, Hashtable args)
	throws Exception
	{
		String queueProfile;
		String configFile;
		String logString = "";

		configFile = (String)args.get("configfile");
		if (configFile == null)
		{	
			logString = "ConfigFile not specified in startup argument";
			services.log().info("ReceiverStartup failed due to "+logString);

		}
		else
		{
			services.log().info("ReceiverStartup got configfile name as "+configFile);

		}

		queueProfile = (String)args.get("queueprofile");
		if (queueProfile == null)
		{	
			logString = "QueueProfile not specified in startup argument";
			services.log().info("ReceiverStartup failed due to "+logString);
		}
		else
		{

			services.log().info("ReceiverStartup got queueprofile as "+queueProfile);
		}
		// A missing argument or a failed Receiver construction is only logged, and startup returns
		// ok in every case.
		if (queueProfile != null && configFile != null)
		{
			try 
			{
				new Receiver(configFile,queueProfile);
				services.log().info("JMS Ready To Receive Messages.");
			}
			catch(Exception e) 
			{
				services.log().info("QueueReceiver failed due to " + e);
			}


		}

		return "ok";
	}

}
