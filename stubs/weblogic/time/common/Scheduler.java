/*
 * Stand-in for WebLogic's time service (weblogic.time.common): names the ScheduleDef class of a
 * scheduled trigger and the parameters it is initialised with.
 */
package weblogic.time.common;

import weblogic.common.ParamSet;

public class Scheduler
{
	final String className;
	final ParamSet params;

	public Scheduler( String className, ParamSet params )
	{
		this.className = className;
		this.params = params;
	}
}
