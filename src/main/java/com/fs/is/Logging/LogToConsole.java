/*
 * Prints one log line to standard output: app id, the logger's creation time, then the message.
 */
package com.fs.is.Logging;

public class LogToConsole extends Logger
{
    public LogToConsole()
    {
        super();
    }

    public void log(String appId, String message)
    {
        System.out.println(appId + " : " + getDate() + " : " + message);
    }
}
