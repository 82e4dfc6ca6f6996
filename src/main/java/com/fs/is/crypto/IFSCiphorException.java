/*
 * Signals cipher failures; its Exception constructor keeps just the cause's text.
 */
package com.fs.is.crypto;

import com.fs.is.Exceptions.BaseException;

public class IFSCiphorException extends BaseException
{
   public IFSCiphorException() { }
   public IFSCiphorException(Exception e) { super(""+e); }
   public IFSCiphorException(String s) { super(s); }
}
