package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.log.LOG;

/**
 * Helper to make it easier to use the Audit service
 */
public class AuditHelper {
	
	/**
	 * One Command and one message are reused across process() calls. Without reset() in between,
	 * the next call sends the earlier values and user defined items again.
	 */
	private Command cmd;
	private AuditInsertMessage auditMessage;
	private ServiceClient serviceClient;
	private String appName;
	
	/**
	 * Constructor. Set up necessary fields, request and command.
	 */
	public AuditHelper(String appName) {
		this.appName=appName;
		cmd = new Command();
		cmd.setConfig("audit.xml");
		cmd.setTarget("AUDIT");
		auditMessage = new AuditInsertMessage(appName);
		cmd.setVerb("addaudit");
		cmd.setRequest(auditMessage);
		
		serviceClient = new ServiceClient();
	}
	
	/**
	 * Sets a value for a well known tag.
	 * @param name a String representing the name of the value to set
	 * @param value the actual value, a string, to be set
	 */
	public void setValue(String name, String value) {
		auditMessage.setValue(name,value);
	}
	
	/**
	 * Adds an item to the list of user defined fields.  
	 * User defined fields contiain name-value pairs.
	 * @param name a String representing the name of the pair
	 * @param value a String the actual value of the pair
	 */
	public void addUserDefinedItem(String name, String value) {
		auditMessage.addUserDefinedItem(name,value);
	}		
	
	/**
	 * The method called to do the business logic of sending the request to the audit service.
	 */
	public void process() throws Throwable {
		try {
			// The returned Command replaces the held one. Failures are logged and rethrown
			// unchanged.
			cmd = serviceClient.processCommand(cmd);
		}catch(Throwable t) {
			LOG.ERROR("audit.xml", "Audit Helper caught - " + t.toString()+" Re-Throwing");
			throw t;
		}
			
	}
	
	public void reset() {
		// The new message also takes a new current date. Command settings and the service client
		// are kept.
		auditMessage = new AuditInsertMessage(appName);
		cmd.setRequest(auditMessage);
	}
}
