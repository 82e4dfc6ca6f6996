/*
 * Appends log lines to a named file through a writer that is opened at construction and released
 * by close.
 */
package com.fs.is.Logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class LogToFile extends Logger
{
    private PrintWriter logFile = null;

    public LogToFile(String fileName)
    {
        try
        {
            // The true flag opens the file in append mode, so earlier entries stay in place.
            logFile = new PrintWriter( new FileOutputStream( fileName, true));
        }
        catch(IOException e)
        {
            // If opening fails the writer stays null, and log and close then do nothing.
            System.err.println("Cannot create log file " + fileName);
        }
    }

    public void log(String appId, String message)
    {
        if (logFile != null)
        {
            logFile.println(appId + " : " + getDate() + " : " + message);
            // Flushing after each line puts the entry in the file before the writer is closed.
            logFile.flush();
        }
    }

    public void close()
    {
        if (logFile != null)
            logFile.close();
    }
}
