/*
 * Stand-in for WebLogic's time service (weblogic.time.common): names the Triggerable class of a
 * scheduled trigger.
 */
package weblogic.time.common;

public class Trigger
{
	final String className;

	public Trigger( String className )
	{
		this.className = className;
	}
}
