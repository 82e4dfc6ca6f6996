/*
 * Exception whose message is either given directly or taken from another exception's string form,
 * passed on to BaseException.
 */
package com.fs.is.serviceclientjsp;

import com.fs.is.Exceptions.BaseException;

public class ServiceClientJSPException extends BaseException {

	//	METHODS
	public ServiceClientJSPException() {
		super();
	}
	public ServiceClientJSPException(String sMsg) {
		super(sMsg);
	}
	public ServiceClientJSPException(Exception e) {
		// Concatenating with "" keeps only the exception's toString text, or "null" for a null
		// argument, not the exception itself.
		super("" + e);
	}
		

}
