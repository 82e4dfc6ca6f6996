/*
 * Message-only exception that MailProcessor stores in failed commands; an Exception argument keeps
 * only its string form.
 */
package com.fs.is.javamail;

import com.fs.is.Exceptions.BaseException;

public class MailProcessorException extends BaseException {

 	public MailProcessorException() {
     	super();
  	}
  
  	public MailProcessorException(Exception e) {
		super("" + e);
	}

	public MailProcessorException(String s) {
		super(s);
	}
	
} // class MailProcessorException
