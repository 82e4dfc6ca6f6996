package com.fs.is.datatransform;

import com.fs.is.Exceptions.BaseException;

/** thrown for any errors that occur when interacting with DataJunction's command utility
  *
  */
public class TransformException extends BaseException
{
  public TransformException(){}
  public TransformException( Exception e )
  {
    // A null argument gives the message "null"; otherwise the message is the exception's toString.
    super( "" + e );
  }
  public TransformException( String s )
  {
    super( s );
  }
}
