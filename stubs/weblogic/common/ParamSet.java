/*
 * Stand-in for WebLogic's parameter set (weblogic.common): named values handed to a scheduled
 * class (ScheduleDef.scheduleInit).
 */
package weblogic.common;

import java.util.Hashtable;

public class ParamSet
{
	private final Hashtable params = new Hashtable();

	public void setParam( String name, String value ) throws ParamSetException
	{
		params.put( name, value );
	}

	/** A name that was never set is a ParamSetException. */
	public String getParam( String name ) throws ParamSetException
	{
		String value = (String) params.get( name );
		if ( value == null )
			throw new ParamSetException( "No parameter " + name );
		return value;
	}
}
