package com.fs.is.cmd.rmi;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The session bean behind ServiceHome and Service: runs a command on the server side by creating
 * the processor that the command's config names for its target and verb (section/verb).
 */
public class ServiceBean implements SessionBean
{
	private static final String sProcessor_XMLTag = "processor";

	public void ejbCreate()
	{
	}

	/**
	 * Method processCommand
	 *
	 * 
	 * @param inCmd	the in command
	 *
	 * @return the command the processor answered
	 *
	 * @throws RemoteException when the processor cannot be found or fails
	 *                               
	 */
	public Command processCommand( Command inCmd ) throws RemoteException
	{
		try
		{
			IConfiguration config = ConfigurationFactory.getConfiguration( (String)inCmd.getConfig() );
			String sTarget = config.getProperties( "section/verb", inCmd.getTarget() + "/" + inCmd.getVerb() ).getProperty( sProcessor_XMLTag );
			LOG.DEBUG( "infrastructure.xml", "ServiceBean Class.forName is " + sTarget );
			IService iTarget = (IService)Class.forName( sTarget ).newInstance();
			return iTarget.processCommand( inCmd );
		} // end try
		catch( Throwable th )
		{
			throw new RemoteException( getClass().getName() + ":processCommand " + th.toString(), th );
		} // end catch
	} // end processCommand()

	public void setSessionContext( SessionContext ctx )
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}
} // end ServiceBean
