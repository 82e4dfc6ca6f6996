/*
 * Stand-in for WebLogic's server services (weblogic.common): what a startup class is handed, the
 * log and the time service.
 */
package weblogic.common;

public class T3ServicesDef
{
	private final LogServicesDef log = new LogServicesDef();
	private final weblogic.time.common.TimeServicesDef time = new weblogic.time.common.TimeServicesDef( this );

	public LogServicesDef log()
	{
		return log;
	}

	public weblogic.time.common.TimeServicesDef time()
	{
		return time;
	}
}
