/*
 * Carries the inputs of one notification request: application, event, config file, addresses,
 * text, and vectors of rules and messages. It also carries a flag telling whether a mail went out.
 */
package com.fs.is.notification;

import com.fs.is.cmd.Request;

import java.io.Serializable;
import java.util.Vector;

public class NotificationRequest extends Request implements Serializable
{
    public NotificationRequest ()
    {
    }

    /**
     * Application and event are always required. The config file may be null or empty only when
     * both the from and to addresses are non-empty. For example, with application and event set,
     * no config file, and only the from address set, the result is false; setting the to address
     * as well makes it true.
     */
    public boolean valid()
    {
        boolean bValid = true;

        if (((sApplication == null) || "".equals(sApplication)) ||
            ((sEvent == null) || "".equals(sEvent)))
        {
            bValid = false;
        }

        if ((sConfigFile == null) || "".equals(sConfigFile))
        {
            if ((sFromAddress == null) || (sToAddress == null) ||
                "".equals(sFromAddress) || "".equals(sToAddress))
            {
                bValid = false;
            }
        }

        return (bValid);
    }

    public void setApplication(String application)
    {
        sApplication = application;
    }

    public String getApplication()
    {
        return (sApplication);
    }

    public void setConfigFile(String configFile)
    {
        sConfigFile = configFile;
    }

    public String getConfigFile()
    {
        return (sConfigFile);
    }

    public void setEvent(String event)
    {
        sEvent = event;
    }

    public String getEvent()
    {
        return (sEvent);
    }

    public void setFromAddress(String fromAddress)
    {
        sFromAddress = fromAddress;
    }

    public String getFromAddress()
    {
        return (sFromAddress);
    }

    public void setToAddress(String toAddress)
    {
        sToAddress = toAddress;
    }

    public String getToAddress()
    {
        return (sToAddress);
    }

    public void setMessageText(String messageText)
    {
        sMessageText = messageText;
    }

    public String getMessageText()
    {
        return (sMessageText);
    }

    /**
     * Stores the caller's vector itself, so later changes to it show through getRules.
     */
    public void setRules(Vector rules)
    {
        vRules = rules;
    }

    public Vector getRules()
    {
        return (vRules);
    }

    public void setMessages(Vector messages)
    {
        vMessages = messages;
    }

    public Vector getMessages()
    {
        return (vMessages);
    }

    public void setNotificationSent(boolean notificationSent)
    {
        bNotificationSent = notificationSent;
    }

    public boolean getNotificationSent()
    {
        return (bNotificationSent);
    }

    private String sApplication;
    private String sEvent;
    private String sConfigFile;
    private String sFromAddress;
    private String sToAddress;
    private String sMessageText;
    private Vector vRules;
    private Vector vMessages;
    /**
     * Stays false until a caller sets it.
     */
    private boolean bNotificationSent = false;
}
