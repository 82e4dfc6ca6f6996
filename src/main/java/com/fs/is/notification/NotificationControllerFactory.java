/*
 * Hands out one shared NotificationController, created on first request, so counts persist across
 * callers. shutdown drops it, and the next request gets a fresh controller with empty registries.
 */
package com.fs.is.notification;

import com.fs.is.log.LOG;

public class NotificationControllerFactory
{


    public static NotificationController getNotificationController()
    {
        try
        {
            if (nc == null)
            {
                nc = new NotificationController();
            }
        }
        catch (Throwable th)
        {
            LOG.ERROR("infrastructure.xml",
                "NotificationControllerFactory:" + "getController() " +
                th.toString());
        }

        return (nc);
    }


    public static void shutdown()
    {
        nc = null;
    }

    private static NotificationController nc = null;
}
