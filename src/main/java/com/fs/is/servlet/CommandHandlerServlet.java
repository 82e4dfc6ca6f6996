package com.fs.is.servlet;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.CommandFilter;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandHandlerServlet extends HttpServlet implements IService {

    //  MEMBERS
	String configFile = null;

    
    //  CONSTANTS
	
	private static final String sProcessor_XMLTag = "processor";
    /**
     *  Constructor
     */
    public CommandHandlerServlet()
    {
        //  empty
    }
    
    /**
     * The init method receives a configuration to initialize the servlet
     * The configuration parm "configfile" has the configuration filename.xml
     */
	
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		if((configFile = super.getInitParameter("configfile"))==null)
		{
			LOG.ERROR("infrastructure.xml", "CommandHandlerServlet- configFile is not found as init parameter");
		}
		else
			LOG.DEBUG("infrastructure.xml", "CommandHandlerServlet- configFile is set to " + configFile);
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
		Command rtnCmd = null;
		
		objIn = new ObjectInputStream(req.getInputStream());
		objIn.setObjectInputFilter(CommandFilter.FILTER);
		
		//** get the command object from the stream
		try
		{
			command = (Command)objIn.readObject();
			LOG.DEBUG("infrastructure.xml", "CommandHandlerServlet- **** processPostRequest with command **** \n  TARGET:" + command.getTarget() + "\n VERB:" + command.getVerb() + "\n REQUEST:" + command.getRequest());
		}
		catch(Exception e)
		{
			LOG.ERROR("infrastructure.xml", "CommandHandlerServlet- caught " + e.toString());
			rtnCmd = new Command();
			rtnCmd.setException(new ServiceException("CommandHandlerServlet- caught " + e.toString()));
		}
		objIn.close();
		//** instantiate the target of the Command object and process the request
        try
        {
            if (rtnCmd == null)
                rtnCmd = processCommand(command);
        }
        catch(Throwable t)
        {
            LOG.ERROR("infrastructure.xml", "CommandHandlerServlet after ProcessCommand- caught " + t.toString());
            rtnCmd = (command != null) ? command : new Command();
            rtnCmd.setException(t);
        }
		sendResponse(rtnCmd,res);
    }
    
    public Command processCommand(Command cmdRequest) throws Throwable
    {
        Command            rtnCmd = null;
        try
        {
	    	String sConfigFileName = getConfigFileName();
	    	IConfiguration config = null;
	    	if(sConfigFileName==null)
			    sConfigFileName = (String)cmdRequest.getConfig();
	    	
			config = ConfigurationFactory.getConfiguration(sConfigFileName);
	    	// We need to create an instance for the target that is identified in the
	    	// section element identified by the cmdRequest verb.
	    	Properties props = config.getProperties("section/verb",cmdRequest.getTarget()+"/"+cmdRequest.getVerb());
	    	String sTarget = props.getProperty(sProcessor_XMLTag);
	        LOG.DEBUG("infrastructure.xml", "CommandHandlerServlet Class.forName is " + sTarget);

	    	// Get the Class
	    	Class cTarget = Class.forName(sTarget);
	    	IService iTarget = (IService)cTarget.newInstance();
			rtnCmd = iTarget.processCommand(cmdRequest);
		}
		catch(Exception ex)
		{
		    throw new ServiceException(this.getClass() + ":" + ex.toString());
		}
		catch(Throwable th)
		{
		    rtnCmd = cmdRequest;
		    if(rtnCmd.getException()!=th)
		    {
		        rtnCmd.setException(new Exception("CommandHandlerServlet:delgateCommand thrown exception not equal to command exception "+th.toString()));
		    }
		}
		
		return rtnCmd;
    }
    

	//**	Send the Response object to the output stream to return it

	private void sendResponse(Command cmd, HttpServletResponse res) throws IOException
	{
		
		ObjectOutputStream objOut = null;
		objOut = new ObjectOutputStream(res.getOutputStream());
		objOut.writeObject(cmd);
		objOut.close();
	}

	public String getConfigFileName()
	{
	    return configFile;
	}
                  
}	//**	END - Class CommandHandlerServlet
