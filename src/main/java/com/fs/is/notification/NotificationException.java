/*
 * A notification error carrying a message. The Exception constructor stores e's toString(), or
 * "null" when e is null.
 */
package com.fs.is.notification;

import com.fs.is.Exceptions.BaseException;

public class NotificationException extends BaseException
{
    public NotificationException()
    {
    }


    public NotificationException(Exception e)
    {
        super("" + e);
    }


    public NotificationException(String sMessage)
    {
        super(sMessage);
    }
}
