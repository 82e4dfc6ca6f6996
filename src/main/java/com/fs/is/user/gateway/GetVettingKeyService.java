/*
 * Looks up a user's vetting keys: the request's user ID goes under USER_ID into a VettingKeyData
 * command to the IDS target, and the KEY of each returned record is gathered into a Vector that is
 * set as the response on the same command. Any failure is logged and attached to the command as a
 * GetVettingKeyException instead of being thrown, and cmd itself is returned on every path.
 */
package com.fs.is.user.gateway;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.ids.DataAccessRequest;
import com.fs.is.ids.DataAccessResponse;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.log.LOG;
import com.fs.is.user.exceptions.GetVettingKeyException;
import com.fs.is.user.request.GetVettingKeyRequest;
import com.fs.is.user.result.GetVettingKeyResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GetVettingKeyService implements IService{

/**
 * @return the processed command
 * @param cmd
 */

public Command processCommand(Command cmd) throws Throwable {
    // Starts empty rather than null so the error log gets a value even when the failure comes
    // before the config is read.
    String ConfigFileName="";

	try {
		ServiceClient client = new ServiceClient();
		HashMap params = new HashMap();
		ConfigFileName = (String) cmd.getConfig();

		GetVettingKeyRequest keyRequest = (GetVettingKeyRequest)cmd.getRequest();
  	    String sUserID = keyRequest.getUserID();

		params.put("USER_ID", sUserID);
		DataAccessRequest requestCmd = new DataAccessRequest(params);

	    Command vetterCommand = new Command();
  	    vetterCommand.setTarget("IDS");
		vetterCommand.setVerb("VettingKeyData");
		vetterCommand.setConfig(ConfigFileName);
  	    vetterCommand.setRequest(requestCmd);
	    vetterCommand = client.processCommand(vetterCommand);
	    DataAccessResponse response = (DataAccessResponse)vetterCommand.getResponse();

		// The response set on cmd holds a Vector of the KEY strings from each record.
		GetVettingKeyResponse results = new GetVettingKeyResponse();
		results.setKey(convert(response));
		cmd.setResponse(results);

		return cmd;
	} catch (Throwable t) {
		LOG.ERROR(ConfigFileName, "GetVettingKeyService" +  t.toString());
		GetVettingKeyException Ex = new GetVettingKeyException("" + t);
		cmd.setException(Ex);
		return cmd;
	} finally {
	  return cmd;
	}
}
private Vector convert (DataAccessResponse resp) throws DataServiceException
{
	Map output;
	Vector vResults = new Vector();

	// Records are numbered from 1, so for 3 records getRecord is called with 1, 2 and 3; zero
	// records give an empty Vector.
	for (int i = 1; i < resp.getNumberOfRecords()+1; i++) {
		output = resp.getRecord(i);
		vResults.add((String)output.get("KEY"));
	}
	return(vResults);
}
}
