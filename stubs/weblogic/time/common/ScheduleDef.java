/*
 * Stand-in for WebLogic's time service (weblogic.time.common): a Schedulable created by class name
 * (Scheduler), handed the server services and its parameters before the first schedule call.
 */
package weblogic.time.common;

import weblogic.common.ParamSet;
import weblogic.common.ParamSetException;
import weblogic.common.T3ServicesDef;

public interface ScheduleDef extends Schedulable
{
	public void setServices( T3ServicesDef services );

	public void scheduleInit( ParamSet params ) throws ParamSetException;
}
