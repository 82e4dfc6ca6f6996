/*
 * Stand-in for WebLogic's time service (weblogic.time.common): a trigger that cannot be scheduled.
 */
package weblogic.time.common;

public class TimeTriggerException extends Exception
{
	public TimeTriggerException( String message )
	{
		super( message );
	}
}
