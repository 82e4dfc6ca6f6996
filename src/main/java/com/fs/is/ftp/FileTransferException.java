package com.fs.is.ftp;

import com.fs.is.Exceptions.BaseException;

/** FileTransferException indicates an error during a file transfer.
  */
public class FileTransferException extends BaseException
{
  public FileTransferException(){}
  public FileTransferException( Exception e )
  {
    // A null argument gives the message "null"; otherwise the message is its toString.
    super( "" + e );
  }
  public FileTransferException( String s )
  {
    super( s );
  }
}
