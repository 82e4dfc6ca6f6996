/*
 * Raised when a directory context cannot be created; built empty, around another exception, or
 * from a message.
 */
package com.fs.is.security;

import com.fs.is.Exceptions.BaseException;

public class DirectoryServiceException extends BaseException{


    public DirectoryServiceException(){
    }


    public DirectoryServiceException(Exception ex){
	super(ex);	
    }


    public DirectoryServiceException(String s){
       super(s);
    }

}
