/*
 * Builds a notify Command around a NotificationRequest, sends it through a ServiceClient to the
 * "Notification" target, and returns whether the reply reports a notification sent. The two
 * convenience overloads fill a fresh request from application and event, and optionally from and
 * to addresses, then delegate to the request-based overload, which does all the work.
 */
package com.fs.is.notification;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

///////////////////////////////////////////////////////////////////////////////

public class NotificationServiceHelper
{
	///////////////////////////////////////////////////////////////////////////

	public boolean notify(NotificationRequest nr, String sConfigFile) throws NotificationException
	{
		try
		{
			// A null or empty config file falls back to infrastructure.xml, and the chosen name is
			// copied into the request so the receiving side uses the same file.
			if (sConfigFile == null || "".equals(sConfigFile))
				sConfigFile = "infrastructure.xml";
			nr.setConfigFile(sConfigFile);

			Command cmd = new Command();
			cmd.setConfig(sConfigFile);
			cmd.setTarget("Notification");
			cmd.setVerb("notify");
			cmd.setRequest(nr);

			ServiceClient serviceClient = new ServiceClient();
			cmd = serviceClient.processCommand(cmd);

			// An exception recorded by the service on the returned command, or anything thrown
			// along the way, surfaces as a NotificationException carrying only its toString text.
			Exception ex = (Exception)cmd.getException();
			if (ex != null)
			{
				throw new NotificationException(ex.toString());
			}

			// The result is read from the reply's request, not the one that was sent.
			nr = (NotificationRequest)cmd.getResponse();
		}
		catch (Throwable t)
		{
			throw new NotificationException(t.toString());
		}

		return nr.getNotificationSent();
	}

	public boolean notify(String sApplication, String sEvent, String sConfigFile) throws NotificationException
	{
		NotificationRequest nr = new NotificationRequest();
		nr.setApplication(sApplication);
		nr.setEvent(sEvent);

		return notify(nr, sConfigFile) ;
	}

	public boolean notify(String sApplication, String sEvent, String sFromAddress, String sToAddress, String sConfigFile) throws NotificationException
	{
		NotificationRequest nr = new NotificationRequest();
		nr.setApplication(sApplication);
		nr.setEvent(sEvent);
		nr.setFromAddress(sFromAddress);
		nr.setToAddress(sToAddress);

		return notify(nr, sConfigFile);
	}

	///////////////////////////////////////////////////////////////////////////
}

///////////////////////////////////////////////////////////////////////////////
