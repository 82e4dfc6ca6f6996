package com.fs.is.audit;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.log.LOG;
import com.fs.is.notification.NotificationServiceHelper;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class AuditInsertNotify extends Audit implements IService
{
	/**
	 * Never throws from the insert itself: any failure is logged and set on the command as an
	 * AuditException, and the command is returned. A non-AuditException is wrapped using only its
	 * toString() text.
	 */
	public Command processCommand(Command command) throws Throwable
	{
		try
		{
			conmain = getConnection();
		}
		catch (AuditException ae)
		{
			conmain = null;
			LOG.DEBUG("audit.xml", "AuditInsert caught " + ae.toString());
		}

		// With no connection, a NO_DB notification is attempted first and then the record goes to
		// the log. A failed notification is only logged, so the log fallback still runs.
		if (conmain==null)
		{
			try
			{
				NotificationServiceHelper nsh = new NotificationServiceHelper();
				nsh.notify("Audit", "NO_DB", null, null, "auditnotify.xml");
			}
			catch (Throwable th)
			{
				LOG.ERROR("audit.xml", this.getClass().getName() + ": notification failed: " + th.toString());
			}
			LOG.DEBUG("audit.xml", "AuditInsert: DB connection not obtained");
			// DB not available, so write the result in "flat file" format
			try
			{
				command = processFlatRecord(command);
			}
			catch (Throwable th)
			{
				LOG.ERROR("audit.xml", "AuditInsert caught " + th.toString());

				if (th instanceof AuditException)
				  command.setException(th);
				else
			      command.setException(new AuditException(th.toString()));
			}
		}
		else
		{
			try
			{
				command =  addAudit(command);
			}
			catch (Throwable th)
			{
				LOG.ERROR("audit.xml", "AuditInsert caught " + th.toString());

				if (th instanceof AuditException)
				  command.setException(th);
				else
			      command.setException(new AuditException(th.toString()));
			}
			finally
			{
				// Only the database branch closes the connection; the flat-record branch never had
				// one.
				closeConnection();
			}
		}

		return command;
	}

	/**
	 * Processes insertion of an Audit Message into the databse
	 * @param command the command carrying the Audit Message
	 * @return the command */

	private Command addAudit(Command command) throws Throwable
	{
		AuditMessage auditmessage = (AuditMessage) command.getRequest();
		LOG.DEBUG("audit.xml", "Audit Insert:Application Name is "+ auditmessage.getApplicationName());

        // The event row must be inserted first, because the id it returns keys the message and UDF
        // rows. If the event insert fails, neither of the later inserts runs.
        int auditId = doInsertAuditEvent(auditmessage);
        doInsertAuditMessage(auditId, auditmessage);
        doInsertAuditUDF(auditId, auditmessage);

		return command;
	}

	/**
	 * Inserts the message text via GAUD.INSERT_AUDIT_MESSAGES, in blocks of up to 999 characters
	 * @param auditId the id of the audit message parent
	 * @param auditMessage the AuditMessage construct
	 * @throws AuditException has an error occured during the insert
	 */
	private void doInsertAuditMessage(int auditId, AuditMessage auditMessage) throws AuditException, SQLException
	{
		LOG.DEBUG("audit.xml", "Audit Insert:doInsertAuditMessage");
        CallableStatement cs = null;

        String auditMsg = auditMessage.getValue("auditmessage");
        // A null or empty message makes no procedure call at all.
        if (auditMsg != null && !"".equals(auditMsg))
        {
        	try
        	{
        		cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_MESSAGES (?, ?, ?, ?)");
        	}
        	catch (SQLException e)
        	{
        		LOG.ERROR("audit.xml", "Audit Insert:doInsertAuditMessage caught " + e.toString());
        		throw new AuditException("Can not get callable statement GAUD.INSERT_AUDIT_MESSAGES" + " from connection " + e);
        	}
    		cs.registerOutParameter( 4, java.sql.Types.INTEGER);

			// The text is stored in blocks of at most 999 characters, numbered from 1. For
			// example, 2500 characters give blocks of 999, 999 and 502 with seqno 1, 2 and 3.
			int seqno = 1;
			while (auditMsg.length() > 0)
			{

				int len = auditMsg.length();
				
				String block = "";
				if (len > 999) {
					len = 999;
					block = auditMsg.substring(0, len);
					try {
					  auditMsg = auditMsg.substring(len);
					} catch (Exception e) {
					  auditMsg = "";
					}
				} else {
				  block = auditMsg.substring(0, len);
				  auditMsg = "";
				} 

				String logMsg = "Audit Insert:doInsertAuditMessage ID:seqno"+auditId+":"+seqno;
				LOG.DEBUG("audit.xml", logMsg);
				cs.setInt(1, auditId);
				cs.setInt(2, seqno);
				cs.setString(3, block);

				cs.execute();
				seqno++;
			}
	        cs.close();
        }
        else
        {
			LOG.DEBUG("audit.xml", "Audit Insert:doInsertAuditMessage - no message");
        }
	}

	/**
	 * Inserts the UDF items into the GAUD.AUDIT_UDF table for every UDF item in the Audit Message construct
     * @param auditId the id of the audit row
     * @param auditMessage the Audit Message
     */

	private void doInsertAuditUDF(int auditId, AuditMessage auditMessage) throws AuditException
	{
		LOG.DEBUG("audit.xml", "Audit Insert:doInsertAuditUDF");
        Vector userItems = auditMessage.getUserDefinedItems();
        // There is one procedure call per user-defined item, in Vector order. With no items,
        // nothing is called.
        if (userItems.size() > 0)
        {
            CallableStatement cs = null;

            try
            {
				cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_UDF (?, ?, ?, ?, ?)");
			    cs.registerOutParameter( 5, java.sql.Types.INTEGER);

				int seqno = 1;

				int itemno = userItems.size();
				for(int i = 0; i < itemno; i++) {
					Item item = (Item) userItems.elementAt(i);

					cs.setInt(1, auditId);
					// seqno restarts at 1 for each message, so it is unique only together with
					// auditId.
					cs.setInt(2, seqno);
					cs.setString(3, item.getName());
					cs.setString(4, item.getValue());

					String logMsg = "Audit Insert:INSERT_AUDIT_UDF N/V "+item.getName()+":"
							+item.getValue();

					LOG.DEBUG("audit.xml", logMsg);
					cs.execute();

					// sequence number is incremented for each UDF received
					seqno++;
				}
                cs.close();
            }
            catch (SQLException e)
            {
            	LOG.ERROR("audit.xml", "Audit Insert:doInsertAuditUDF call caught " + e.toString());
                throw new AuditException("Can not get callable statement GAUD.INSERT_AUDIT_MESSAGES"
                        + " from connection " + e);
            }
        }
	}

	/**
	 * Inserts the application name, event name, function name, user name and user role into the GAUD.AUDIT table
	 * @param auditMessage the Audit Message
	 * @return the id of the message
	 */

	private int doInsertAuditEvent(AuditMessage auditMessage) throws AuditException
	{
		LOG.DEBUG("audit.xml", "Audit Insert:doInsertAuditEvent");

		CallableStatement cs = null;

		try
		{
		  cs = conmain.prepareCall("CALL GAUD.INSERT_AUDIT_EVENTS (?, ?, ?, ?, ?, ?, ?, ?)");
		}
		catch (SQLException e)
		{
			LOG.ERROR("audit.xml", "Audit Insert:doInsertAuditEvent prepareCall caught " + e.toString());
		    throw new AuditException("Can not get callable statement GAUD.INSERT_AUDIT_EVENTS"
		            + " from connection " + e);
		}
        // assign audit message parameters to correct parameter fields
        setAuditParameters(cs, auditMessage);

		int retcode = 0;
		double id = 0.0;

		try
		{
		  cs.registerOutParameter( 7, java.sql.Types.INTEGER);
		  // Parameter 8 is read as a DOUBLE and cast to int on return, which drops any fraction. A
		  // negative id is rejected with AuditException instead of being returned.
		  cs.registerOutParameter( 8, java.sql.Types.DOUBLE);

		  // execute the stored procedure and get the output parms -
		  cs.execute();
		  retcode = cs.getInt(7);
		  id = cs.getDouble(8);

          cs.close();
		}
		catch (SQLException e)
		{
			LOG.ERROR("audit.xml", "Audit Insert:doInsertAuditEvent reg/execute caught " + e.toString());
		    throw new AuditException("Can not execute update statement "  + e);
		}

      // on error, throw an audit exception
		if ( id < 0 )
		  throw new AuditException("Audit id returned < 0");
		else
      // get the audit (message) id returned from the procedure call
		  return (int) id;
    }

    /**
     * This utility method sets the fields of a prepared statement from an AuditMessage
     * @param ps the insert prepared statement
     * @param auditMessage the AuditMessage
     */

	private void setAuditParameters(CallableStatement ps, AuditMessage auditMessage) throws AuditException
	{
		LOG.DEBUG("audit.xml", "Audit Insert:setAuditParameters");
		String sValue;

		try
		{
		  // set a null timestamp
		  ps.setTimestamp(1, null);

		  // The application name is whatever getApplicationName() gives and may be null. The other
		  // four fields turn null into "".
		  sValue = auditMessage.getApplicationName();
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
		catch(Throwable t)
		{
			LOG.ERROR("audit.xml", "Audit Insert:setAuditParameters setStrings caught " + t.toString());
			throw new AuditException("setAuditParameters failed with " + t.toString());
		}
	}

    /**
     * No connection to the DB is available so write the AuditMessage in "flat file" format to the IS log.
     */

	private Command processFlatRecord(Command command) throws Throwable
	{
		try
		{
			command = addFlatRecordAudit(command);
		}
		catch (Throwable th)
		{
			LOG.DEBUG("audit.xml", "AuditInsert flat record error: " + th.toString());
			LOG.ERROR("audit.xml", "AuditInsert flat record error: " + th.toString());
			// This always rethrows as a plain Throwable, so processCommand wraps the failure in a
			// new AuditException.
			throw new Throwable( " processFlatRecord() failed: " + th.toString());
		}
		return command;
	}

    /**
     * No connection to the DB is available so write the AuditMessage in "flat file" format to the IS log.
     */

	private Command addFlatRecordAudit(Command command) throws Throwable
	{
		LOG.DEBUG("audit.xml", "AuditInsert: preparing flat record output");
		AuditMessage auditmessage = (AuditMessage) command.getRequest();

		addFlatRecordAuditEvent( auditmessage );

		return command;
	}

    /**
     * No connection to the DB is available so write the AuditMessage in "flat file" format to the IS log.
     */

	private void addFlatRecordAuditEvent(AuditMessage auditMessage) 
	{
		StringBuffer out = new StringBuffer();

		// The fields are space-separated in a fixed order, with a trailing space. A missing item
		// appears as the text "null" through string concatenation. This reads the item named
		// "application_name", not the first-added item the database path uses.
		out.append(auditMessage.getValue("application_name") + " ");
		out.append(auditMessage.getValue("event_name") + " ");
		out.append(auditMessage.getValue("function_name") + " ");
		out.append(auditMessage.getValue("user_name") + " ");
		out.append(auditMessage.getValue("user_role") + " ");
		out.append(auditMessage.getValue("auditmessage") + " ");
		out.append(auditMessage.getValue("currentdate") + " ");

		// Only user-defined values are written here, not their names.
		Iterator it = auditMessage.getUserDefinedItems().iterator();
		while (it.hasNext())
		  out.append(((Item)it.next()).getValue() + " ");

		LOG.DEBUG("audit.xml", "AuditInsert: flat record output being written to warning file");

		LOG.DEBUG("audit.xml", "Audit Message = " + out.toString());

		LOG.WARNING("audit.xml", out.toString());

	}

}
