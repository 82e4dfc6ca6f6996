package com.fs.is.dataaccess;

import com.fs.is.Exceptions.BaseException;

/**
 * Exception for when no more connections are available
 */
public class NoMoreConnectionException extends BaseException
{
   public NoMoreConnectionException() { }
   public NoMoreConnectionException(Exception e) { super(""+e); }
   public NoMoreConnectionException(String s) { super(s); }
}
