package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.log.LOG;

import java.util.Iterator;

/**
 * DEVELOPER VERSION of the audit insert service.
 * This version just writes the audit record to the debug log.
 */
public class AuditInsertDVLP extends Audit implements IService {
    
	/**
	 * The method called to log the audit message
	 */
    public Command processCommand(Command command) throws Throwable {
		// Failures are stored on the command, not thrown, as in AuditInsert. No connection is ever
		// opened, although the class extends Audit.
		try {
			command = addAudit(command);
		}catch (Throwable t) {
			LOG.ERROR("audit.xml","AuditInsert caught "+t.toString());
			if (t instanceof AuditException){
				command.setException(t);
			}else{
				command.setException(new AuditException(t.toString()));
			}
		}
        return command;
    }

	/**
	 * Method doing the work of logging the audit message
	 */
	private Command addAudit(Command command)
		throws Throwable {
		AuditMessage auditmessage = (AuditMessage) command.getRequest();
		
		doInsertAuditEvent(auditmessage);
		
		return command;
	}
	
	/**
	 * Nothing reaches the database. The record appears only where DEBUG output for audit.xml is
	 * kept.
	 */
	private void doInsertAuditEvent(AuditMessage auditMessage) {
		StringBuffer output = new StringBuffer();
		
		// Same field order and layout as AuditInsert's flat record. Null values print as "null".
		output.append(auditMessage.getValue("application_name") + " ");
		output.append(auditMessage.getValue("event_name") + " ");
		output.append(auditMessage.getValue("function_name") + " ");
		output.append(auditMessage.getValue("user_name") + " ");
		output.append(auditMessage.getValue("user_role") + " ");
		output.append(auditMessage.getValue("auditmessage") + " ");
		output.append(auditMessage.getValue("currentdate") + " ");
		
		Iterator it = auditMessage.getUserDefinedItems().iterator();
		while (it.hasNext()) {
			output.append(((Item)it.next()).getValue() + " ");
		}
		LOG.DEBUG("audit.xml", "Audit Message = " + output);		
	}
}
