/*
 * Stand-in for WebLogic's time service (weblogic.time.common): what answers the times to fire at.
 */
package weblogic.time.common;

public interface Schedulable
{
	/** Given the time now (ms), the next time to fire (ms); 0 ends the schedule. */
	public long schedule( long time );
}
