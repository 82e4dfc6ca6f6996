package com.fs.is.cmd.loader;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.log.LOG;

/**
 * The following simple implementation uses the ServiceClient to
 * delegate work according to the command object.  This class
 * delegates to a scoped class automatically.
 */
public class ServiceClass extends ServiceClient implements IService 
{
    /**
     * Constructor ServiceClass
     *
     */
    public void ServiceClass()
    {
    }

    /**
     * Method processCommand
     *
     * 
     * @param cmd
     *
     * @return Command
     *                               
     */
    public Command processCommand( Command cmd )
    {
        // delgate work to scoped class
        return delgateCommand( cmd );
    } // end processCommand

	/**
	 * Method delgateCommand
	 *
	 * 
	 * @param inCmd
	 * 
	 * @return Command
	 *                               
	 */
	private Command delgateCommand( Command inCmd )
	{
		// Any Throwable from delegation is returned inside a new Command instead of being thrown,
		// so callers must check getException on the result.
		Command rtnCmd = null;
		try
		{
			// Must run before super.processCommand, which does the actual delegation.
			setVerbAsTarget();
			LOG.DEBUG( "infrastructure.xml","Target is -> " + inCmd.getTarget() );
			LOG.DEBUG( "infrastructure.xml","Verb   is -> " + inCmd.getVerb() );
			// Delegates here
			rtnCmd = super.processCommand( inCmd );
		} // end try
		catch (Throwable th)
		{
			rtnCmd = new Command();
			rtnCmd.setException( th );
		} // end catch

		return rtnCmd;
	} // end delgateCommand()
} // end ServiceClass
