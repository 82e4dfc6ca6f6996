/*
 * Service that answers Command objects whose verb is notify by handing the NotificationRequest to
 * the shared NotificationController. Failures and unknown verbs are not thrown. Instead, they are
 * recorded on the command as a BaseException, and the same command is returned to the caller.
 */
package com.fs.is.notification;

import com.fs.is.Exceptions.BaseException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

public class ServletNotificationHandler implements IService
{
	///////////////////////////////////////////////////////////////////////////

	public void ServletNotificationHandler()
	{
	}

	public Command processCommand(Command cmd) throws Throwable
	{
		String sVerb = "";

		try
		{
			// A null verb raises a NullPointerException, which is caught below and recorded on the
			// command.
			sVerb = cmd.getVerb();

			if (sVerb.equals("notify"))
			{
				cmd = notify(cmd);
			}
			else
			{
				cmd.setException(new BaseException(getClass().getName() + ".processCommand(): the verb '" + sVerb + "' is not handled."));
			}
		}
		catch (Throwable th)
		{
			cmd.setException(new BaseException(getClass().getName() + ".processCommand():" + th.toString()));
		}

		return cmd;
	}

	private Command notify(Command cmd)
	{
		boolean b = false;

		try
		{
			NotificationRequest req = (NotificationRequest)cmd.getRequest();
			NotificationController nc = NotificationControllerFactory.getNotificationController();

			if (req.valid())
			{
				// When the request carries its own rules or messages, the controller receives them
				// too; otherwise the overload without them is used.
				if (null != req.getRules() || null != req.getMessages())
				{
					b = nc.notify(req.getApplication(),
									  req.getEvent(),
									  req.getFromAddress(),
									  req.getToAddress(),
									  req.getMessageText(),
									  req.getConfigFile(),
									  req.getRules(),
									  req.getMessages());

				}
				else
				{
					b = nc.notify(req.getApplication(),
									  req.getEvent(),
									  req.getFromAddress(),
									  req.getToAddress(),
									  req.getMessageText(),
									  req.getConfigFile());
				}
			}
			else
			{
				cmd.setException(new BaseException(getClass().getName() + ".notify(): invalid request"));
			}

			// This also runs for invalid requests, so the response is the request with
			// notificationSent false alongside the recorded exception.
			req.setNotificationSent(b);
			cmd.setResponse(req);
		}
		catch (Throwable th)
		{
			cmd.setException(new BaseException(getClass().getName() + ".notify(): " + th.toString()));
		}

		return cmd;
	}

	///////////////////////////////////////////////////////////////////////////
}
