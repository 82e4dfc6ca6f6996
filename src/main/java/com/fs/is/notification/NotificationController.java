/*
 * Throttles mail notifications for each application and event pair. A call purges stale entries
 * and loads rules and messages from the config file when the pair is new. It then finds or creates
 * the pair's PagingObject, counts the hit and, if allowed, sends mail built from the registered
 * message or from the passed addresses. Counts persist across calls in the registries, so each
 * call's outcome depends on earlier calls for the same pair.
 */
package com.fs.is.notification;

import com.fs.is.javamail.MailRequest;
import com.fs.is.log.LOG;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds two in-memory registries. pr maps application + event to a PagingObject that counts hits
 * and notifications. mr maps application + message id to a MessageObject. Entries unused for
 * REGISTRY_DURATION are purged, at most once per MIN_INTERVAL; a message stays while a pair of its
 * application is registered, since messages are loaded only when a pair is created.
 */
public class NotificationController implements Serializable
{


    public NotificationController()
    {
    }


    /**
     * When the pair is already registered, both vectors stay null. The other notify reads them
     * only when it creates a PagingObject.
     */
    public boolean notify(String sApplication, String sEvent,
        String sFromAddress,
        String sToAddress,
        String sMessageText,
        String sConfigFile)
    {
        long lTime = System.currentTimeMillis();

        // if time since last clear is greater than a minute, do so and set the
        // new time.
        if ((lTime - lLastClearOfRegistries) > MIN_INTERVAL)
        {
            // The cutoff is now minus one hour: at 7,200,000 ms, entries last used at or before
            // 3,600,000 ms are removed. Purging before the containsKey test lets a pair that just
            // expired be reloaded. The second notify then sees less than a minute since this purge
            // and skips its own.
            clearRegistries(lTime - REGISTRY_DURATION);
            lLastClearOfRegistries = lTime;
        }

        // Load from file, if needed - assuming it not registered
        Vector vNotificationRules = null;
        Vector vMessages = null;

        if (!pr.containsKey(sApplication + sEvent))
        {
            vNotificationRules = new Vector(15, 1);
            vMessages = new Vector(5, 1);
            NotificationUtilities.ruleLoaderFromConfig(sApplication, sEvent,
                sConfigFile, vNotificationRules);
            NotificationUtilities.messageLoaderFromConfig(sApplication,
                sConfigFile,
                vMessages);
        }

        return (notify(sApplication, sEvent, sFromAddress, sToAddress, sMessageText,
            sConfigFile, vNotificationRules, vMessages));
    }


    public boolean notify(String sApplication, String sEvent,
        String sFromAddress,
        String sToAddress,
        String sMessageText,
        String sConfigFile,
        Vector vNotificationRules, Vector vMessages)
    {
        PagingObject po = null;
        MessageObject mo = null;
        MailRequest mrq = null;
        String sMessageId = null;
        String sStamp = null;
        boolean bReturn = false;
        long lTime = System.currentTimeMillis();

        // if time since last clear is greater than a minute, do so and set the
        // new time.
        if ((lTime - lLastClearOfRegistries) > MIN_INTERVAL)
        {
            clearRegistries(lTime - REGISTRY_DURATION);
            lLastClearOfRegistries = lTime;
        }

        po = (PagingObject) pr.get(sApplication + sEvent);

        // A new pair starts with its origin and last-notify times at now. Only at creation are the
        // application's messages passed to the message registry.
        if (po == null)
        {
            po = new PagingObject(sApplication, sEvent, vNotificationRules);
            po.setOrigTime(lTime);
            po.setLastNotify(lTime);
            NotificationUtilities.messageLoader(sApplication, vMessages, mr,
                lTime);
            LOG.DEBUG(sConfigFile, getClass().getName() +
                ".notify(): new PagingObject created for " +
                sApplication +
                ":" +
                sEvent);
        }

        // Runs on every call, whether or not mail goes out. The last time is what the purge
        // compares.
        po.setLastTime(lTime);
        po.incrementHitCount();

        if (po.isOkToNotify())
        {
            // The notify time and count advance before the send, so a send that fails still counts
            // as a notification.
            po.setLastNotify(lTime);
            po.incrementNotifyCount();
            sMessageId = po.getMessageId();
            mo = (MessageObject) mr.get(sApplication + sMessageId);
            sStamp = "(" + po.getHitCount() + " event(s) at " +
                new Date(lTime).toString() +
                ")";

            // With no registered message, a bare MessageObject is used only when both addresses
            // were passed. Otherwise mrq stays null and the branch below logs the failure.
            if (mo == null)
            {
                if (!NotificationUtilities.isNullOrEmpty(sFromAddress) &&
                    !NotificationUtilities.isNullOrEmpty(sToAddress))
                {
                    // use default MessageObject with passed parms that will not
                    // have attachments and is using a default subject line

                    mo = new MessageObject();
                }
            }

            if (mo != null)
            {
                // This may be the registered object from mr. The overrides below change only this
                // call's mail request, so later calls without addresses get the registered values.
                mo.setAccessTime(lTime);
                mrq = mo.getMailRequest();

                if (NotificationUtilities.isNullOrEmpty(mrq.getSubject()))
                {
                    // A request without a subject gets application:event.
                    mrq.setSubject(sApplication + ":" + sEvent);
                }

                if (!NotificationUtilities.isNullOrEmpty(sFromAddress))
                {
                    mrq.setFromAddress(sFromAddress);
                }

                if (!NotificationUtilities.isNullOrEmpty(sToAddress))
                {
                    mrq.setToAddress(sToAddress);
                }

                if (!NotificationUtilities.isNullOrEmpty(sMessageText))
                {
                    mrq.setMessageText(sMessageText);
                }
            }

            // The stamp is always added: on its own when the text is empty, otherwise after a
            // space, as in "Disk full (3 event(s) at ...)".
            if (mrq != null)
            {
                if (NotificationUtilities.isNullOrEmpty(mrq.getMessageText()))
                {
                    mrq.setMessageText(sStamp);
                }
                else
                {
                    StringBuffer sb = new StringBuffer(mrq.getMessageText());
                    sb.append(" " + sStamp);
                    mrq.setMessageText(sb.toString());
                }

                try
                {
                    MailServiceHandler msh = new MailServiceHandler();
                    msh.sendRequest(mrq, sConfigFile);
                    // Reached only when sendRequest returns without throwing, so true means the
                    // mail was handed off.
                    bReturn = true;
                    LOG.DEBUG(sConfigFile, getClass().getName() +
                        ".notify(): '" + sApplication + ":" + sEvent +
                        "' sent to " +
                        mrq.getToAddress() + " " + sStamp);
                }
                catch (Throwable t)
                {
                    LOG.ERROR(sConfigFile, getClass().getName() +
                        ".notify(): MailServiceHandler.sendRequest() '" +
                        sApplication +
                        "/" + sEvent + "' " + t.toString());
                }
            }
            else
            {
                LOG.DEBUG(sConfigFile, getClass().getName() +
                    ".notify(): MailRequest fail - " + sApplication +
                    ":" + sEvent + " " + sStamp);
                LOG.ERROR(sConfigFile, getClass().getName() +
                    ".notify(): MailRequest fail - " + sApplication +
                    ":" + sEvent + " " + sStamp);
            }
        }

        // Stores the pair on every call; for an existing pair this puts back the same object.
        pr.put(sApplication + sEvent, po);
        LOG.DEBUG(sConfigFile, getClass().getName() +
            ".notify(): PagingObject registered for " + sApplication + ":" +
            sEvent);

        return (bReturn);
    }


    private void clearRegistries(long lTimeThreshhold)
    {
        String sKey = null;
        PagingObject po = null;
        Enumeration prKeys = pr.keys();

        while (prKeys.hasMoreElements())
        {
            sKey = (String) prKeys.nextElement();
            po = (PagingObject) pr.get(sKey);

            if (lTimeThreshhold >= po.getLastTime())
            {
                pr.remove(sKey);
            }
        }

        // Pairs are purged first, so pairs removed just now no longer keep their application's
        // messages.
        MessageObject mo = null;
        Enumeration mrKeys = mr.keys();

        while (mrKeys.hasMoreElements())
        {
            sKey = (String) mrKeys.nextElement();
            mo = (MessageObject) mr.get(sKey);
            boolean bPairRegistered = false;

            for (Enumeration prValues = pr.elements(); prValues.hasMoreElements(); )
            {
                po = (PagingObject) prValues.nextElement();
                bPairRegistered = bPairRegistered || sKey.equals(po.getApplication() + mo.getId());
            }

            // A message is removed only when it has been unused since the cutoff and no remaining
            // pair matches it.
            if (lTimeThreshhold >= mo.getAccessTime() && !bPairRegistered)
            {
                mr.remove(sKey);
            }
        }
    }

    /**
     * The second argument is the load factor. At 10, the table rehashes only when entries exceed
     * ten times its capacity, which is 800 for the initial 80.
     */
    private Hashtable pr = new Hashtable(80, 10);
    private Hashtable mr = new Hashtable(80, 10);
    /**
     * One hour, 3,600,000 ms.
     */
    public static final long REGISTRY_DURATION = 60L * 60L * 1000L;
    public static final long MIN_INTERVAL = 60L * 1000L;
    /**
     * Zero makes the first call purge, since any current time is more than a minute past it.
     */
    private long lLastClearOfRegistries = 0L;
}
