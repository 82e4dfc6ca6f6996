/*
 * A service exception for directory-service errors that stores a Throwable and answers message,
 * localized message, toString and stack-trace printing from it, not from this wrapper.
 */
package com.fs.is.ids.exceptions;

import com.fs.is.Exceptions.ServiceException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LDAPServiceException extends ServiceException 
{
	private Throwable _t = null ;

	public LDAPServiceException() {
		super() ;
		// A placeholder Throwable is stored here so that every forwarding method always has an
		// object to call.
		_t = new Throwable("Unknown Exception or Error") ;
	}

	public LDAPServiceException( Exception e ) {
		super( e ) ;
		_t = e ;
	}

	/**
	 * Only the message goes to the superclass; the full Throwable, with its own trace, is kept in
	 * _t for printing.
	 */
	public LDAPServiceException(Throwable t) {
		super( t.getMessage() ) ;
		_t = t ; 
	}

	public LDAPServiceException(String s) {
		super( s ) ;
		_t = new Throwable( s ) ;
	}

	public String getLocalizedMessage() {
		return ( get().getLocalizedMessage() ) ; 
	}
		
	public String getMessage() {
		return ( get().getMessage() ) ; 
	}

	public void printStackTrace(PrintWriter s) {
		get().printStackTrace( s ) ;
	}
	
	public void printStackTrace(PrintStream s) {
		get().printStackTrace( s ) ;
	}
    
	public void printStackTrace() {
		get().printStackTrace() ;
	}

	public String toString() {
		return( get().toString() ) ;    
	}

	private Throwable get() {
		return ( _t ) ;
	}
}
