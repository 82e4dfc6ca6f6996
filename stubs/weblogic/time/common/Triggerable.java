/*
 * Stand-in for WebLogic's time service (weblogic.time.common): what runs each time a schedule fires.
 */
package weblogic.time.common;

public interface Triggerable
{
	public void trigger( Schedulable sched );
}
