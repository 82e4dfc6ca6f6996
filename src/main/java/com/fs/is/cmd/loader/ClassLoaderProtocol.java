package com.fs.is.cmd.loader;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ICommProtocol;
import com.fs.is.cmd.IService;
import com.fs.is.log.LOG;

import java.util.Properties;

/**
 * Runs a command in-process by creating the class named by the "processor" property and passing
 * the command to it.
 */
public class ClassLoaderProtocol implements ICommProtocol
{
	private Properties props = null;
	private static final String sProcessor_XMLTag		= "processor";
	private static final String sImplementation_XMLTag	= "implementation";

    /**
     * Constructor ClassLoaderProtocol
     *
     */
    public ClassLoaderProtocol()
    {
    }

	/**
	 * Constructor ClassLoaderProtocol
	 *
	 * 
	 * @param inProps			- Properties 
	 * 
	 * @throws ServiceException
	 *
	 */
	public ClassLoaderProtocol( Properties inProps ) throws ServiceException
	{
		// The constructor fails with ServiceException whenever init rejects the properties.
		if ( init( inProps ) == false )
			processException( ":Constructor(Properties) Error with Init properties." );
	}

	/**
	 * Method init
	 *
	 * 
	 * @param inProps
	 *
	 * @return boolean
	 *                               
	 */
	public boolean init( Properties inProps )
	{
		boolean bRtn = true;
		props = inProps;
		try
		{
			// Only "implementation" is checked here; "processor" is read later, on each
			// processCommand call. Null properties end in the catch and return false.
			String sCommProtocol = props.getProperty( sImplementation_XMLTag );
			if ( sCommProtocol == null )
			{
				LOG.ERROR( "infrastructure.xml",
					"ClassLoaderProtocol::init Error CommProtocol properties not set." );
				bRtn = false;
			} // end if
		} // end try
		catch( Exception e )
		{
			LOG.ERROR( "infrastructure.xml",
				"ClassLoaderProtocol::init Error with properties." );
			bRtn = false;
		} // end catch
		return bRtn;
	} // end init()

	/**
	 * Method processCommand
	 *
	 * 
	 * @param command
	 *
	 * Note:  An Exception is logged and rethrown as a ServiceException.
	 *		  An Error (Throwable) is logged and set within the command object.
	 * 
	 * @return Command   
	 *
	 */
	public Command processCommand( Command command ) throws Throwable
	{
		Command rtnCmd = null;
		try
		{
			String	sTarget	= props.getProperty( sProcessor_XMLTag );
			// A new instance is created for every command, so the class needs a public no-arg
			// constructor and must implement IService.
			Class	cTarget = Class.forName( sTarget );
			IService iTarget = (IService)cTarget.newInstance();
			rtnCmd = iTarget.processCommand( command );
		} // end try
		catch (Exception ex)
		{
			LOG.ERROR( "infrastructure.xml", getClass() + ":" + ex.toString() );
			throw new ServiceException( getClass() + ":" + ex.toString() );
		} // end catch
		catch (Throwable th)
		{
			LOG.ERROR( "infrastructure.xml", getClass() + ":" + th.toString() );
			rtnCmd = command;
			if (rtnCmd.getException() != th)
			{
				rtnCmd.setException( new Exception( "ServiceClass:delgateCommand thrown exception not equal to command exception " + th.toString() ) );
			}
		} // end catch

		return rtnCmd;
	} // end processCommand()

	void processException( String sReason ) throws ServiceException
	{
		// Always throws, so callers never continue past this call.
		String sErr = getClass().getName() + sReason;
		LOG.ERROR( "infrastructure.xml", sErr );
		throw new ServiceException( sErr );
	} // end processException
	
} // end ClassLoaderProtocol
