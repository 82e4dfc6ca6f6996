/*
 * A service exception that keeps its own Throwable and forwards its message, localized message,
 * text form and stack-trace printing to it, so callers see the stored error's details instead of
 * this wrapper's.
 */
package com.fs.is.ids.exceptions;

import com.fs.is.Exceptions.ServiceException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DataServiceException extends ServiceException 
{
	private Throwable _t = null ;

	public DataServiceException() {
		super() ;
		// With no cause given, a placeholder Throwable keeps get() from returning null for the
		// forwarding methods.
		_t = new Throwable("Unknown Exception or Error") ;
	}

	public DataServiceException( Exception e ) {
		super( e ) ;
		_t = e ;
	}

	public DataServiceException(Throwable t) {
		super( t.getMessage() ) ;
		_t = t ; 
	}

	public DataServiceException(String s) {
		super( s ) ;
		_t = new Throwable( s ) ;
	}

	public String getLocalizedMessage() {
		return ( get().getLocalizedMessage() ) ; 
	}
		
	public String getMessage() {
		return ( get().getMessage() ) ; 
	}

	/**
	 * Prints the stored Throwable's trace, showing where that error was created rather than where
	 * this exception was thrown.
	 */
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
