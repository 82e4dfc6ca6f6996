package com.fs.is.serviceclientjsp;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.security.SecurityToken;

import java.io.Serializable;

public class ServiceClientJSP implements java.io.Serializable {

// VARIABLES
	private Serializable result = null;
	private String target = null;
	private String configuration = null;
	private SecurityToken securitytoken = null;
	private String originator = null;
	private boolean bConfigurationSet;
	private boolean bTargetSet;
	private boolean bSecurityTokenSet;
	private boolean bOriginator;

	private Command cmd = null;
	private ServiceClient serviceClient = null;

	public ServiceClientJSP() {
		super();
		bConfigurationSet = false;
		bTargetSet = false;
		bSecurityTokenSet = false;
		bOriginator = false;
		
		serviceClient = new ServiceClient();
	}
/**
* 		This method performs the processing of the Command to the client.
*       @param verb The verb the service will use to process the request.
*		@param req The request from the client to be fulfilled.
*		@return the returned command.
*/

	public Command processCommand (String verb,Serializable req) throws Throwable
	{
		Command cmdResult = null;
		
		if (isInitialized())
		{
			Command cmdRequest = new Command();
			cmdRequest.setVerb(verb);
			cmdRequest.setRequest(req);
			cmdRequest.setConfig(configuration);
			cmdRequest.setTarget(target);
			cmdRequest.setOriginator(originator);
			cmdRequest.setSecurityToken(securitytoken);
			
			cmdResult = serviceClient.processCommand(cmdRequest);
		}
		else
		{
			processException(":processCommand() ServiceClientJSP requires a config file name, target and security token");
		}
		
		return cmdResult;
	}
	private boolean isInitialized()
	{
		return bConfigurationSet && bTargetSet && bOriginator;
	}
	public void setTarget(String inTarget)
	{
		target = inTarget;
		bTargetSet = true;
	}
	public void setConfiguration(String inConfig)
	{
		configuration = inConfig;
		bConfigurationSet = true;
	}
	public void setSecurityToken(SecurityToken inSecurityToken)
	{
		securitytoken = inSecurityToken;
		bSecurityTokenSet = true;
	}
	public void setOriginator(String inOriginator)
	{
		originator = inOriginator;
		bOriginator = true;
	}
	public String getTarget()
	{
		return target;
	}
	public String getConfiguration()
	{
		return configuration;
	}
	public SecurityToken getSecurityToken()
	{
		return securitytoken;
	}
	public String getOriginator()
	{
		return originator;
	}
	
/**
 * 		This method will process the error for the invocation of a method
 */
	
	private void processException (String sReason)throws ServiceException
	{
		String sErr = this.getClass().getName() + sReason;
	
		throw new ServiceException(sErr);
	}

}
