package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.tags.handler.IBusinessInteraction;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * A representation of a Interaction With Audit, for querying audit data
 */
public class AuditBI implements IBusinessInteraction {

	public AuditBI() {
	}

    /**
     * Queries the audit service with the criteria of the form bean and stores the results in the request.
     * @param request is the ServletRequest for the given tag handler.
     * @exception Exception if the audit query fails
     */
	public void interact( HttpServletRequest request) throws Exception {

		// A bean of another type fails here, outside the try, so its ClassCastException is not
		// wrapped in AuditException.
		auditBean bean = (auditBean)request.getAttribute( "FormBean");
		try {
			Command cmd = new Command();
			cmd.setConfig("audit.xml");
			cmd.setTarget("AUDIT");
			AuditQueryMessage requestObject = new AuditQueryMessage(bean.getApplicationName());
			// Null or empty criteria are left out so they do not narrow the query. A date is sent
			// only when the form holds its month.
			if (bean.getEventName()!=null&&bean.getEventName().length()>0){
				requestObject.setValue("event_name",bean.getEventName());
			}
			if (bean.getFunctionName()!=null&&bean.getFunctionName().length()>0){
				requestObject.setValue("function_name",bean.getFunctionName());
			}
			if (bean.getUserName()!=null&&bean.getUserName().length()>0){
				requestObject.setValue("user_name", bean.getUserName());
			}
			if (bean.getUserRole()!=null&&bean.getUserRole().length()>0){
				requestObject.setValue("user_role", bean.getUserRole());
			}
			if (bean.getStartMonth()!=null){
				requestObject.setValue("startdate", bean.getStartDate());
			}
			if (bean.getEndMonth()!=null){
				requestObject.setValue("enddate", bean.getEndDate());
			}
			
			cmd.setVerb("queryaudit");
			cmd.setRequest(requestObject);

			ServiceClient serviceClient = new ServiceClient();
			cmd = serviceClient.processCommand(cmd);
			// The service response is expected to be a Vector of results. It is published to the
			// page as "results".
			Vector returnObjectVector = (Vector)cmd.getResponse();
			request.setAttribute("results",returnObjectVector);
		}catch(Throwable t){
			// Every failure reaches the caller as AuditException. Other throwables keep only their
			// toString text.
			if (t instanceof AuditException){
	            	throw (AuditException)t;
	        	}else{
	            	throw new AuditException( t.toString());
	        	}
		}
		// Only reached when the query succeeded.
		bean.setNextPage("Audit.jsp");
			
	}
}
