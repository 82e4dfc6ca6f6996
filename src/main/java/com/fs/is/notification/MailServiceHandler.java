package com.fs.is.notification;

import com.fs.is.cmd.Command;
import com.fs.is.javamail.MailProcessor;
import com.fs.is.javamail.MailRequest;

public class MailServiceHandler
{
    /**
     * Builds a "sendmail" command for the given config file and runs it on a new MailProcessor.
     * Any failure, thrown or set on the returned command, is rethrown as a new Throwable holding
     * only the original toString(), without its cause or stack trace.
     */
    public void sendRequest(MailRequest mrq, String sConfigFilename)
        throws Throwable
    {
        try
        {
            MailProcessor mp = new MailProcessor();
            Command cmd = new Command();
            cmd.setConfig(sConfigFilename);
            cmd.setVerb("sendmail");
            cmd.setRequest(mrq);
            cmd = mp.processCommand(cmd);
            if (cmd.getException() != null)
                throw (Throwable) cmd.getException();
        }
        catch (Throwable t)
        {
            throw new Throwable(t.toString());
        }
    }
}
