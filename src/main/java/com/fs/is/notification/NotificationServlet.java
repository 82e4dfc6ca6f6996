/*
 * Servlet front end for notification commands. At startup it reads an optional configfile init
 * parameter and forces creation of the shared notification controller. POST and GET requests that
 * carry an ISERVICE header are passed to the command-handling base class. On destroy it shuts the
 * controller down before the base class cleans up.
 */
package com.fs.is.notification;

import com.fs.is.log.LOG;
import com.fs.is.servlet.CommandHandlerServlet;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NotificationServlet extends CommandHandlerServlet
{
	///////////////////////////////////////////////////////////////////////////

	private String sConfigFile;
	
	///////////////////////////////////////////////////////////////////////////

	public void init(ServletConfig servletconfig) throws ServletException
	{
		// The base init runs first so the servlet config is in place before getInitParameter reads
		// from it.
		super.init(servletconfig);
		if ((sConfigFile = getInitParameter("configfile")) == null)
			LOG.DEBUG("infrastructure.xml", "NotificationServlet:sConfigFile is not found as init parameter");
		else LOG.DEBUG("infrastructure.xml", "NotificationServlet:sConfigFile is set to '" + sConfigFile + "'");
		
		// make sure the notification controller is created at startup
		NotificationControllerFactory.getNotificationController();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			String sService = request.getHeader("ISERVICE");
			// Requests without an ISERVICE header get nothing written by this method, and errors
			// are only logged, so the client never sees a servlet error from here.
			if (sService != null)
			{
				LOG.DEBUG("infrastructure.xml", "NotificationServlet:doPost() - got IService post");
				super.doPost(request, response);
			}
		}
		catch (Throwable th)
		{
			LOG.ERROR("infrastructure.xml", "NotificationServlet:doPost() - error: " + th.toString());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		LOG.DEBUG("infrastructure.xml", "NotificationServlet: doGet()");
		
		// GET is handled exactly like POST, so the same ISERVICE header rule applies.
		doPost(request, response);
	}

	public String getConfigFileName()
	{
		return null;
	}

	public void destroy()
	{
		NotificationControllerFactory.shutdown();
		super.destroy();
	}

	///////////////////////////////////////////////////////////////////////////
}
