package com.fs.is.cmd.rmi;

import com.fs.is.Exceptions.ServiceException;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ICommProtocol;
import com.fs.is.log.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Runs a command remotely by looking up an EJB home under the JNDI name in "processor", creating a
 * bean and invoking its processCommand.
 */
public class RMICommProtocol implements ICommProtocol
{
	private Properties props = null;

    /**
     * Constructor RMICommProtocol
     *
     */
    public RMICommProtocol()
    {
    }

	/**
	 * Constructor RMICommProtocol
	 *
	 * 
	 * @param inProps			- Properties 
	 * 
	 * @throws ServiceException
	 *
	 */
	public RMICommProtocol( Properties inProps ) throws ServiceException
	{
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
			// Both "host" and "ContextFactory" are required; each missing one is logged before
			// false is returned.
			if ( getHostName() == null )
			{
				LOG.ERROR( "infrastructure.xml",
					getClass().getName() + ": getHostName==null" );
				bRtn = false;
			} // end if
			if ( getContextFactoryName() == null )
			{
				LOG.ERROR( "infrastructure.xml",
					getClass().getName() + ": getContextFactoryName==null" );
				bRtn = false;
			} // end if
		} // end try
		catch( Exception e )
		{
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
	 * Note:  Errors while locating the bean or invoking its processCommand method
	 *		  are logged and thrown as a ServiceException.
	 * 
	 * @return Command   
	 *
	 */
	public Command processCommand( Command command ) throws Throwable	
	{
		Method	create	= null;
		EJBObject bean = null;
		try
		{
			bean = getService( command ); // locate and create Service 
			Class[] parameterTypes = new Class[] { Command.class };	// set up parameter types
			// Found by reflection, so the bean must expose a public processCommand(Command).
			create = bean.getClass().getMethod("processCommand", parameterTypes );
		} 
		catch( Exception e ) // if error from getService() occurs
		{ 
			processException( ":processCommand processCommand method not found. " + e.toString() );
		}
		// create is set here because processException always throws when the lookup above fails.
		try
		{
			Object[] arguments = new Object[] { command };
			command = (Command) create.invoke( bean, arguments );
		} // end try
		catch( Exception e ) // IllegalAccessException IllegalArgumentException InvocationTargetException
		{ 
			if ( e instanceof InvocationTargetException )
			{
				// Unwrapped so the message reports the bean's own exception, not the reflection
				// wrapper.
				Throwable t = ((InvocationTargetException)e).getTargetException();
				processException( ":processCommand invoke bean InvocationTargetException error. " + t.toString() );
			} // end if
			else
			{
				processException( ":processCommand invoke bean error. " + e.toString() );
			} // end else
		} // end catch

		return command;
	} // ends processCommand()

	private EJBObject getService( Command command ) throws Throwable
    {
		EJBObject ejbObj = null;
		try
		{
			Context ctx = getInitialContext();
			String sName = props.getProperty( "processor" );
			// "processor" holds the JNDI name of the home interface.
			Object objHome = ctx.lookup( sName );
			ctx.close();
			EJBHome ejbHome = (EJBHome) narrow( objHome, EJBHome.class );
			// lookup create method
			Method create = ejbHome.getClass().getMethod("create", null);
			ejbObj = (EJBObject) narrow(create.invoke( ejbHome, null ), EJBObject.class );
		} // end try
		catch( NamingException e )
		{
			// A naming failure gets its own message, separate from other lookup errors.
			processException( ":getService getInitialContext error! Is App. Server running? " + e.toString() );
		}
		catch(Throwable thr )
		{
			processException( ":getService getInitialContext error! " + thr.toString() );
		}
        return ejbObj;
    } // end getService

	/**
	 * Method getInitialContext
	 *
	 * 
	 * @return Context
	 *
	 * @throws Exception 
	 *                               
	 */
	public Context getInitialContext() throws Exception
	{
		Context ctx = null;
		// Without a host the default JNDI environment, such as jndi.properties, is used; otherwise
		// the factory and provider URL come from the properties.
		if (getHostName() == null)
		{
			ctx = new InitialContext(); // use jndi.properties
		}
		else
		{
			Hashtable h = new Hashtable();
			h.put(Context.INITIAL_CONTEXT_FACTORY, getContextFactoryName());
			h.put(Context.PROVIDER_URL, getHostName());
			ctx = new InitialContext(h);
		}
		return ctx;
	} // end getInitialContext

	private Object narrow(Object ref, Class c)
	{
		return PortableRemoteObject.narrow(ref, c);
	}

	public String getHostName()
	{
		return props.getProperty( "host" );
	}

	public String getContextFactoryName()
	{
		return props.getProperty( "ContextFactory" );
	}

	private void processException( String sReason ) throws ServiceException
	{
		// Always throws after logging.
		String sErr = getClass().getName() + sReason;
		LOG.ERROR( "infrastructure.xml", sErr );
		throw new ServiceException( sErr );
	} // end processException
	
} // end RMICommProtocol
