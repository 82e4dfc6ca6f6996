/*
 * Fetches all stored attributes of one user: the request's user ID is sent under USER_ID as a
 * getAttrsForUserProfile command to the IDS target, marked as coming from Gateway. The returned
 * records, one Map each, are wrapped in a UserAttributesResponse on the same command.
 */
package com.fs.is.user.gateway;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.ids.DataAccessRequest;
import com.fs.is.ids.DataAccessResponse;
import com.fs.is.log.LOG;
import com.fs.is.user.request.UserAttributesRequest;
import com.fs.is.user.result.UserAttributesResponse;

import java.util.HashMap;
import java.util.Map;

public class UserAttributesRetrievalService implements IService
{
	public Command processCommand(Command cmd) throws Throwable {
		UserAttributesRequest request;
		String sConfigfile = null;
		try {
			request = (UserAttributesRequest) cmd.getRequest();
			sConfigfile =(String) cmd.getConfig();
			String sUserId = request.getUserID();
			Map params = new HashMap();
			params.put("USER_ID", sUserId);

			Command datacmd = new Command();
			DataAccessRequest darequest = new DataAccessRequest(params);
			ServiceClient client = new ServiceClient();

			datacmd.setTarget("IDS");
			datacmd.setVerb("getAttrsForUserProfile");
			datacmd.setOriginator("Gateway");
			datacmd.setRequest(darequest);
			datacmd.setConfig(sConfigfile);

			datacmd = client.processCommand(datacmd);
			DataAccessResponse dataResp = ((DataAccessResponse)datacmd.getResponse());
			UserAttributesResponse response = new UserAttributesResponse();
			response.setUserAttributes(dataResp.getRecords());

			cmd.setResponse(response);
		} catch(Throwable t) {
			LOG.ERROR(sConfigfile, "UserAttributesRetrievalService" + t .toString());
			// Unlike the other gateway services, the raw Throwable is attached without wrapping,
			// and the return in finally hands back cmd on every path.
			cmd.setException(t);
		}
		finally {
		  return cmd;
		}
	}
}
