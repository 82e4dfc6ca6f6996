/*
 * Stand-in for WebLogic's time service (weblogic.time.common), reached through T3ServicesDef.time().
 */
package weblogic.time.common;

import weblogic.common.T3ServicesDef;

public class TimeServicesDef
{
	private final T3ServicesDef services;

	public TimeServicesDef( T3ServicesDef services )
	{
		this.services = services;
	}

	public ScheduledTriggerDef getScheduledTrigger( Scheduler scheduler, Trigger trigger )
	{
		return new ScheduledTriggerDef( services, scheduler, trigger );
	}
}
