package com.fs.is.audit;

import java.io.Serializable;

/**
 * AuditInsertMessage carries the data of an audit record to be added.
 * The application name and the current date are set on creation.
 */
public class AuditInsertMessage extends AuditMessage implements Serializable {
	
	/**
	 * AuditInsert reads these same names as literals, so renaming a constant here breaks it.
	 */
	static public final String APPLICATIONNAME = "application_name";
	static public final String EVENTNAME = "event_name";
	static public final String FUNCTIONNAME = "function_name";
	static public final String USERNAME = "user_name";
	static public final String USERROLE = "user_role";
	static public final String AUDITMESSAGE = "auditmessage";
	static public final String CURRENTDATE = "currentdate";
	
	public AuditInsertMessage(String appName) {
		// Every well known key is registered before any value is set.
		addItem(APPLICATIONNAME);
		addItem(EVENTNAME);
		addItem(FUNCTIONNAME);
		addItem(USERNAME);
		addItem(USERROLE);
		addItem(AUDITMESSAGE);
		addItem(CURRENTDATE);
		setValue(APPLICATIONNAME, appName);
		// currentdate records when the message was created, not when it is processed. reset() in
		// AuditHelper therefore also refreshes it.
		AuditDateUtility util = new AuditDateUtility();
		setValue(CURRENTDATE,util.getDateTimeFormatWithSlashes());
	}
}
