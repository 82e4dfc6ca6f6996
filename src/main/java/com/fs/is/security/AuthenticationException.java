package com.fs.is.security;

import com.fs.is.Exceptions.BaseException;

/**
 * Checked exception type built on BaseException, carrying either a cause or a message.
 */
public class AuthenticationException extends BaseException{

    /**
    * Default constructor.
    */
    public AuthenticationException(){
    }

    /**
    * Constructor, sets exception param.
    */    
    public AuthenticationException(Exception ex){
	super(ex);	
    }

    /**
    * Constructor, sets message.
    */
    public AuthenticationException(String s){
       super(s);
    }
}
