/*
 * Exception for user attribute registration failures; the Exception constructor keeps only the
 * cause's string form, and a null cause becomes "null".
 */
package com.fs.is.user.exception;

import com.fs.is.Exceptions.BaseException;

public class UserAttributeRegistrationException extends BaseException {
	/**
	 * Constructor for UserAttributeRegistrationException.
	 */
	public UserAttributeRegistrationException() {
		super();
	}
	public UserAttributeRegistrationException(Exception Ex) {
		super("" + Ex);
	}
	public UserAttributeRegistrationException(String sMsg) {
		super(sMsg);
	}
}
