package com.fs.is.servlet;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.CommandFilter;
import com.fs.is.log.LOG;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.jms.ObjectMessage;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that reads a JMS ObjectMessage holding a Command, processes it and
 * answers with a boolean telling whether the message could be read and processed.
 */
public class JMSCmdServlet extends CommandHandlerServlet
{
	public JMSCmdServlet()
	{
	   super();
	}
	/**
	 *  Overriden doPost() method
	 *  @param req HTTP request
	 *  @param res HTTP response
	 */

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		ObjectInputStream objIn = null;
		Command command = null;
		ObjectMessage objMsg = null;
		boolean bRtn = true;
		
		objIn = new ObjectInputStream(req.getInputStream());
		objIn.setObjectInputFilter(CommandFilter.FILTER);
		//** get the command object from the stream
		try
		{
			objMsg = (ObjectMessage)objIn.readObject();
			command = (Command)objMsg.getObject();
			LOG.DEBUG("infrastructure.xml", "Begin JMSCmdServlet processPostRequest");
			LOG.DEBUG("infrastructure.xml", "Target -> " + command.getTarget());
			LOG.DEBUG("infrastructure.xml", "Verb   -> " + command.getVerb());
		}
		catch(Exception e)
		{
			bRtn = false;
		    sendResponse(bRtn,res);
			LOG.ERROR("infrastructure.xml", "JMSCmdServlet processPostRequest Error " + e.toString());			
		}
		finally
		{
			objIn.close();
		}
		
		try
		{
			if (bRtn)
			{
		        super.processCommand(command);
		        sendResponse(bRtn,res);
				LOG.DEBUG("infrastructure.xml", "Finish JMSCmdServlet processPostRequest Target -> " + command.getTarget() + " Verb -> "
				+ command.getVerb());
			}
			
		}
		catch(Throwable t)
		{
			LOG.ERROR("infrastructure.xml", "JMSCmdServlet ProcessCommand Error - " + t.toString());
		}
	
	
	}

	/**
	 *  Overriden doGet() method
	 *  @param req HTTP request
	 *  @param res HTTP response
	 */

	public void doGet(HttpServletRequest req, HttpServletResponse res)
										   throws ServletException, IOException
	{

		//** make sure the boolean value is set to false
	    sendResponse(false,res);
		LOG.WARNING("infrastructure.xml", "JMSCmdServlet doGet warning");
	}

	//**	Send the Response object to the output stream to return it

    private void sendResponse(boolean bRtn, HttpServletResponse res) throws IOException
    {
	    ObjectOutputStream objOut = null;
	    objOut = new ObjectOutputStream(res.getOutputStream());
	    objOut.writeBoolean(bRtn);
	    objOut.close();

    }	//** END - sendResponse

}	//**	END - Class JMSCmdServlet
