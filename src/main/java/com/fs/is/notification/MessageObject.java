/*
 * Holds the parts of one mail message: its addresses, subject, text and two attachment lists, plus
 * an id and the time it was last used. getMailRequest builds a new MailRequest from these parts on
 * every call.
 */
package com.fs.is.notification;

import com.fs.is.javamail.MailRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageObject implements Serializable
{
    public MessageObject()
    {
    }


    /**
     * The controller's purge compares the registry key with the application plus this id, so it
     * must equal the id the message was registered under.
     */
    public void setId(String id)
    {
        sId = id;
    }

    public String getId()
    {
        return (sId);
    }

    /**
     * Stays 0 until first use, which is at or before any purge cutoff. Until then, only a
     * registered pair of its application keeps the message in the controller.
     */
    public void setAccessTime(long accessTime)
    {
        lAccessTime = accessTime;
    }

    public long getAccessTime()
    {
        return (lAccessTime);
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

    public void setCCAddress(String ccAddress)
    {
        sCCAddress = ccAddress;
    }

    public String getCCAddress()
    {
        return (sCCAddress);
    }

    public void setBCAddress(String bcAddress)
    {
        sBCAddress = bcAddress;
    }

    public String getBCAddress()
    {
        return (sBCAddress);
    }

    public void setSubject(String subject)
    {
        sSubject = subject;
    }

    public String getSubject()
    {
        return (sSubject);
    }

    public void setMessageText(String messageText)
    {
        sMessageText = messageText;
    }

    public String getMessageText()
    {
        return (sMessageText);
    }

    public void setAttachments(ArrayList attachments)
    {
        alAttachments = attachments;
    }

    public ArrayList getAttachments()
    {
        return (alAttachments);
    }

    public void setURLAttachments(ArrayList urlAttachments)
    {
        alURLAttachments = urlAttachments;
    }

    public ArrayList getURLAttachments()
    {
        return (alURLAttachments);
    }

    public MailRequest getMailRequest()
    {
        MailRequest mrq = new MailRequest();
        mrq.setFromAddress(getFromAddress());
        mrq.setToAddress(getToAddress());
        mrq.setCCAddress(getCCAddress());
        mrq.setBCAddress(getBCAddress());
        mrq.setSubject(getSubject());
        mrq.setMessageText(getMessageText());
        // The attachment lists are passed along as the same list objects, not copied here.
        mrq.setFileAttachment(getAttachments());
        mrq.setURLAttachments(getURLAttachments());

        return (mrq);
    }

    private String sId;
    private String sFromAddress;
    private String sToAddress;
    private String sCCAddress;
    private String sBCAddress;
    private String sSubject;
    private String sMessageText;
    private ArrayList alAttachments;
    private ArrayList alURLAttachments;
    private long lAccessTime = 0L;
}
