/*
 * Stand-in for WebLogic's server services (weblogic.common): what a startup class is handed.
 */
package weblogic.common;

public class T3ServicesDef
{
	private final LogServicesDef log = new LogServicesDef();

	public LogServicesDef log()
	{
		return log;
	}
}
