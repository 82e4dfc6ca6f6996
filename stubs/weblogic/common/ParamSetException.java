/*
 * Stand-in for WebLogic's ParamSetException (weblogic.common): a parameter that is missing.
 */
package weblogic.common;

public class ParamSetException extends Exception
{
	public ParamSetException( String message )
	{
		super( message );
	}
}
