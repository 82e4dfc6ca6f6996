/*
 * Exception type for authorization failures, built empty, around another exception, or from a
 * message.
 */
package com.fs.is.security;

import com.fs.is.Exceptions.BaseException;

public class AuthorizationException extends BaseException{

    public AuthorizationException(){
    }


    public AuthorizationException(Exception ex){
	super(ex);	
    }


    public AuthorizationException(String s){
       super(s);
    }

}
