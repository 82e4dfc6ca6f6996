/*
 * Exception of the audit component; the Exception constructor keeps only the cause's text as its
 * message.
 */
package com.fs.is.audit;

import com.fs.is.Exceptions.BaseException;

/**
 * Exception of the audit component
 */
public class AuditException extends BaseException {
	
	  public AuditException() {}
	  public AuditException(Exception e) { super("" + e); }
	  public AuditException(String s)    { super(s); }
	
}
