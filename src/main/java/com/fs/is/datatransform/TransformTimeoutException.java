package com.fs.is.datatransform;

import com.fs.is.Exceptions.BaseException;

/** thrown when a DataJunction transformation does not complete within the timeout
  *
  */
public class TransformTimeoutException extends BaseException
{
  public TransformTimeoutException(){}
  public TransformTimeoutException( Exception e )
  {
    // A null argument gives the message "null"; otherwise the message is the exception's toString.
    super( "" + e );
  }
  public TransformTimeoutException( String s )
  {
    super( s );
  }
}
