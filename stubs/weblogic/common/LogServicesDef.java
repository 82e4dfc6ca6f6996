/*
 * Stand-in for WebLogic's log service (weblogic.common): writes timestamped lines to the console.
 */
package weblogic.common;

import java.util.Date;

public class LogServicesDef
{
	public void info( String message )
	{
		System.out.println( "<" + new Date() + "> <Info> " + message );
	}
}
