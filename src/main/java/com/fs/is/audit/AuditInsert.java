/*
 * Stores one audit record, taken from a Command's request, in the database through stored
 * procedures, or writes it to the warning log as one space-separated line when no connection can
 * be opened. processCommand opens conmain, then addAudit inserts the event row first, because that
 * procedure returns the id that the message-block and user-defined-field inserts key their rows
 * on. Failures are not thrown back: they are set on the command as an AuditException, and the
 * command is returned either way. On the database path the connection is released in a finally
 * block.
 */
package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.log.LOG;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Audit service that writes audit messages to the database,
 *  or to the log as a flat record when no connection is available.
 */
public class AuditInsert extends Audit implements IService {
    
	/**
	 * The method called to add the audit message to the database
	 * or, without a connection, to the log as a flat record
	 */
    public Command processCommand(Command command) throws Throwable {
    	// A failed connect is not an error here; conmain stays null so the flat-record path below
    	// runs instead.
    	try  {
			conmain = getConnection();
		}catch(AuditException ae){
			conmain = null;
			LOG.DEBUG("audit.xml","AuditInsert caught "+ae.toString());
		}
		if (conmain == null){
			LOG.DEBUG("audit.xml","AuditInsert: DB connection not obtained; to write flat record");
			try{
				command = processFlatRecord(command);
			}catch(Throwable t){
				LOG.ERROR("audit.xml","AuditInsert caught "+t.toString());
				if (t instanceof AuditException){
					command.setException(t);
				}else{
					command.setException(new AuditException(t.toString()));
				}
			}
		}else{	
			try {
				command = addAudit(command);
			}
			catch (Throwable t) {
				LOG.ERROR("audit.xml","AuditInsert caught "+t.toString());
				if (t instanceof AuditException){
					command.setException(t);
				}else{
					command.setException(new AuditException(t.toString()));
				}
			}finally {
				// Runs after success or failure, so conmain is released and reset to null before
				// the command is returned.
				closeConnection();
			}
		}
        return command;
    }

	/**
	 * Method doing the work of insering to the database
	 */
	private Command addAudit(Command command)
		throws Throwable {
		AuditMessage auditmessage = (AuditMessage) command.getRequest();
		LOG.DEBUG("audit.xml","Audit Insert:Application Name is "+auditmessage.getApplicationName());
		
		// The event insert must come first, because its returned id keys the message blocks and
		// user-defined fields; if it throws, neither later insert runs.
		int auditId = doInsertAuditEvent(auditmessage);
		doInsertAuditMessage(auditId,auditmessage);
		doInsertAuditUDF(auditId,auditmessage);
		
		return command;
	}
	
	private void doInsertAuditMessage(int auditId, AuditMessage auditMessage) throws AuditException,SQLException{
		LOG.DEBUG("audit.xml","Audit Insert:doInsertAuditMessage");
		CallableStatement cs = null;
		String auditMsg = auditMessage.getValue("auditmessage");
		// A null or empty message skips the procedure, so no message rows are written.
		if (auditMsg != null && !"".equals(auditMsg)){
			try {
				cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_MESSAGES (?, ?, ?, ?)");
			}catch (SQLException sqle) {
				LOG.ERROR("audit.xml","Audit Insert:doInsertAuditMessage caught "+sqle.toString());			
				throw new AuditException( "Can not get callable statement GAUD.INSERT_AUDIT_MESSAGES from connection " + sqle );
			}
			// Output parameter 4 is registered once, and the same statement is re-executed for
			// every block.
			cs.registerOutParameter(4,Types.INTEGER);
			int seqno = 1;
			// the message is stored in blocks of at most 999 characters
			while(auditMsg.length()>0){
				int len = auditMsg.length();
				String block ="";
				// For a 2100-character message, blocks of 999, 999 and 102 characters are sent
				// with seqno 1, 2 and 3.
				if (len>999){
					len = 999;
					block = auditMsg.substring(0,len);
					try {
						auditMsg = auditMsg.substring(len);
					}catch(Exception e){
						auditMsg="";
					}
				}else{
					block = auditMsg.substring(0,len);
					auditMsg = "";
				}
				LOG.DEBUG("audit.xml","Audit Insert:doInsertAuditMessage ID:seqno"+auditId+":"+seqno);
				cs.setInt(1,auditId);
				cs.setInt(2,seqno);
				cs.setString(3,block);
				cs.execute();
				seqno++;
			}
			// An SQLException from execute propagates unwrapped to processCommand, which wraps its
			// text in AuditException.
			cs.close();
		}else{
			LOG.DEBUG("audit.xml","Audit Insert:doInsertAuditMessage - no message");
		}					
	}
	
	private void doInsertAuditUDF(int auditId, AuditMessage auditMessage) throws AuditException{
		LOG.DEBUG("audit.xml","Audit Insert:doInsertAuditUDF");
		Vector userItems = auditMessage.getUserDefinedItems();
		// With no user-defined items, no statement is prepared at all.
		if( userItems.size() > 0 ) {
			CallableStatement cs = null;
			try {
				cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_UDF (?, ?, ?, ?, ?)");
				cs.registerOutParameter(5,Types.INTEGER);
				// Sequence numbers start at 1 and follow the order of the items vector, with one
				// execution per name/value pair.
				int seqno = 1;
				int itemno = userItems.size();
				for (int i = 0; i < itemno; i++) {
					Item item = (Item) userItems.elementAt(i);
					cs.setInt(1,auditId);
					cs.setInt(2,seqno);
					cs.setString(3,item.getName());
					cs.setString(4,item.getValue());
					LOG.DEBUG("audit.xml","Audit Insert:INSERT_AUDIT_UDF N/V "+item.getName()+":"+item.getValue());
					cs.execute();
					seqno++;
				}
				cs.close();
			}catch (SQLException sqle) {
				LOG.ERROR("audit.xml","Audit Insert:doInsertAuditUDF call caught "+sqle.toString());			
				throw new AuditException( "Can not get callable statement GAUD.INSERT_AUDIT_MESSAGES from connection " + sqle );
			}
		}					
	}
	
	private int doInsertAuditEvent(AuditMessage auditMessage) throws AuditException{
		LOG.DEBUG("audit.xml","Audit Insert:doInsertAuditEvent");
		CallableStatement cs = null;
		try {
			cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_EVENTS (?, ?, ?, ?, ?, ?, ?, ?)");
		}catch (SQLException sqle) {
			LOG.ERROR("audit.xml","Audit Insert:doInsertAuditEvent prepareCall caught "+sqle.toString());			
			throw new AuditException( "Can not get callable statement GAUD.INSERT_AUDIT_EVENTS from connection " + sqle );
		}
	
		// Fills input parameters 1 to 6; the output parameters 7 and 8 are registered below.
		setAuditParameters(cs, auditMessage);
		
		int retcode = 0;
		double id = 0;
		try {
			cs.registerOutParameter(7,Types.INTEGER);
			// Parameter 8 returns the new audit id as a double.
			cs.registerOutParameter(8,Types.DOUBLE);
			cs.execute();
			retcode = cs.getInt(7);
			id = cs.getDouble(8);
			cs.close();
		}catch (SQLException sqle) {
			LOG.ERROR("audit.xml","Audit Insert:doInsertAuditEvent reg/execute caught "+sqle.toString());			
			throw new AuditException( "Can not execute update statement " + sqle );
		}		
		// Only a negative id is rejected; the cast truncates toward zero, so 42.0 becomes 42.
		if( id < 0 ) {
			throw new AuditException( "Audit id returned < 0" );
		}
		return (int)id;
	}

    /**
     * Sets the audit event fields into the CallableStatement.
     */
    private void setAuditParameters(CallableStatement ps, AuditMessage auditMessage) throws AuditException {
        LOG.DEBUG("audit.xml","Audit Insert:setAuditParameters");
		try {
            // No timestamp value is passed here; the message's currentdate is not sent to the
            // database.
            ps.setTimestamp(1, null);
            
   		    // The application name is passed as given, while the four fields below send an empty
   		    // string in place of null.
   		    String sValue = auditMessage.getApplicationName();
            ps.setString(2, sValue);

   	        sValue = auditMessage.getValue("event_name");
            ps.setString(3, sValue != null ? sValue : "");

   	        sValue = auditMessage.getValue("function_name");
            ps.setString(4, sValue != null ? sValue : "");
            
   	        sValue = auditMessage.getValue("user_name");
            ps.setString(5, sValue != null ? sValue : "");
            
   	        sValue = auditMessage.getValue("user_role");
            ps.setString(6, sValue != null ? sValue : "");

        }
        catch (Throwable t) {
            LOG.ERROR("audit.xml","Audit Insert:setAuditParameters setStrings caught "+t.toString());			
			throw new AuditException( "setAuditParameters failed with " + t.toString());
        }
    }
	/**
	 * This will write a single line containing all of the audit data to the log
	 * file using LOG.WARNING.
	 */
	private Command processFlatRecord(Command command) throws Throwable {      
        
		try {
			command = addFlatRecordAudit(command);
		} catch (Throwable t) {
			LOG.DEBUG("audit.xml", "AuditInsert flat record error: " + t.toString());
			LOG.ERROR("audit.xml", "AuditInsert flat record error: " + t.toString());
			// Wrapping in a plain Throwable means processCommand sees a non-AuditException and
			// wraps this text once more.
			throw new Throwable(" processFlatRecord() failed: " + t.toString());
		}
		
        return command;
	}
	
	/**
	 * This method does a flat record log of the audit data
	 */
	private Command addFlatRecordAudit(Command command) throws Throwable {
		LOG.DEBUG("audit.xml","AuditInsert: preparing flat record output");
		AuditMessage auditmessage = (AuditMessage) command.getRequest();
				
		addFlatRecordAuditEvent(auditmessage);
		
		return command;
	}
	
	/**
	 * This method does flat record log of the audit event data
	 */
	private void addFlatRecordAuditEvent(AuditMessage auditMessage) {
        
		StringBuffer out = new StringBuffer();
		
		// Fields are joined in a fixed order, each followed by a space; a missing value appears as
		// the text null, and user-defined items contribute only their values, not their names.
		out.append(auditMessage.getValue("application_name") + " ");
		out.append(auditMessage.getValue("event_name") + " ");
		out.append(auditMessage.getValue("function_name") + " ");
		out.append(auditMessage.getValue("user_name") + " ");
		out.append(auditMessage.getValue("user_role") + " ");
		out.append(auditMessage.getValue("auditmessage") + " ");
		out.append(auditMessage.getValue("currentdate") + " ");
		
		Iterator it = auditMessage.getUserDefinedItems().iterator();
		while (it.hasNext()) {
			out.append(((Item)it.next()).getValue() + " ");
		}
		LOG.DEBUG("audit.xml", "AuditInsert: flat record output being written to warning file");
		LOG.DEBUG("audit.xml", "Audit Message = " + out.toString());
		LOG.WARNING("audit.xml", out.toString());
                
	}	
	
	
}
