/*
 * Saves a user's attributes by handing the request's own attribute map to the IDS target as a
 * saveUsersFeatureAttributes data command, using the config file named on the incoming command.
 * The reply goes on a clone of that command: a Boolean true when the data call returns without
 * throwing, otherwise a UserAttributeRegistrationException. The loaded configuration is kept in
 * the field xmlConfig, so it is shared by later calls on the same object.
 */
package com.fs.is.user.gateway;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.DataAccessRequest;
import com.fs.is.log.LOG;
import com.fs.is.user.exception.UserAttributeRegistrationException;
import com.fs.is.user.request.UserAttributeRequest;

import java.util.HashMap;

public class UserAttributeRegistration implements IService {
	private IConfiguration xmlConfig = null;
	/**
	 * @param cmd the service command
	 * @return Command: Contains Response or Exception
	 * @see com.fs.is.cmd.IService#processCommand(Command)
	 */
	public Command processCommand(Command cmd) throws Throwable {
		String configFileName = null;
		Command retcommand = null;
		try {
		  // Cloned first so that the catch blocks below have a command to attach the exception to.
		  retcommand = (Command) cmd.clone();
		  UserAttributeRequest request = (UserAttributeRequest)cmd.getRequest();
		  configFileName = (String)cmd.getConfig();
		  if (configFileName == null || configFileName.length() == 0)
			  processException(":processCommand - Config file name was not supplied in the input command");

 		  xmlConfig = ConfigurationFactory.getConfiguration(configFileName);

		  HashMap params = request.getAttributes();

		  ServiceClient serviceClient = new ServiceClient(configFileName);
	      DataAccessRequest darequest = new DataAccessRequest(params);

		  Command dbcmd = new Command();

		  dbcmd.setTarget("IDS");
		  dbcmd.setConfig(configFileName);
		  dbcmd.setRequest(darequest);
		  dbcmd.setVerb("saveUsersFeatureAttributes");

		  dbcmd = serviceClient.processCommand(dbcmd);

		  retcommand.setResponse(new Boolean(true));
		}
		catch (UserAttributeRegistrationException urEx)
		{
			// This exception is logged and attached as it is, without the extra prefix that the
			// generic branch below adds.
			LOG.ERROR(configFileName, "UserAttributeRegistration:processCommand caught " +  urEx.toString());
		  retcommand.setException(urEx);
		}
		catch (Throwable thEx)
		{
			LOG.ERROR(configFileName, "UserAttributeRegistration:processCommand caught " +  thEx.toString());
		  UserAttributeRegistrationException ux = new UserAttributeRegistrationException("UserAttributeRegistration: processCommand: "+ thEx);
		  retcommand.setException(ux);
		}
		return retcommand;
	}
	/**
	* Processes an exception.
	* @param sReason The reason for the exception
	*/
	private void processException(String sReason) throws UserAttributeRegistrationException {
		// The class name is prefixed directly, so the missing-config message reads
		// com.fs.is.user.gateway.UserAttributeRegistration:processCommand - Config file name was
		// not supplied in the input command.
		String sErr = this.getClass().getName()+sReason;
		throw new UserAttributeRegistrationException(sErr);
	}
}
