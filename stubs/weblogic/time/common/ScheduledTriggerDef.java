/*
 * Stand-in for WebLogic's time service (weblogic.time.common): a trigger run on its own thread at
 * the times its Schedulable answers, until it answers 0. Where the Scheduler and the Trigger name
 * the same class, one object plays both parts.
 */
package weblogic.time.common;

import weblogic.common.T3ServicesDef;

public class ScheduledTriggerDef
{
	private final T3ServicesDef services;
	private final Scheduler scheduler;
	private final Trigger trigger;
	private boolean daemon;

	ScheduledTriggerDef( T3ServicesDef services, Scheduler scheduler, Trigger trigger )
	{
		this.services = services;
		this.scheduler = scheduler;
		this.trigger = trigger;
	}

	public void setDaemon( boolean daemon )
	{
		this.daemon = daemon;
	}

	/** Creates and initialises the classes named, then starts firing. */
	public void schedule() throws TimeTriggerException
	{
		final ScheduleDef sched;
		final Triggerable trig;
		try
		{
			Object object = Class.forName( scheduler.className ).getDeclaredConstructor().newInstance();
			sched = (ScheduleDef) object;
			if ( !trigger.className.equals( scheduler.className ) )
				object = Class.forName( trigger.className ).getDeclaredConstructor().newInstance();
			trig = (Triggerable) object;
			sched.setServices( services );
			sched.scheduleInit( scheduler.params );
		}
		catch ( Exception ex )
		{
			throw new TimeTriggerException( "Cannot schedule " + scheduler.className + ": " + ex );
		}
		Thread thread = new Thread( () ->
		{
			try
			{
				for ( long time; ( time = sched.schedule( System.currentTimeMillis() ) ) != 0; )
				{
					Thread.sleep( Math.max( 0, time - System.currentTimeMillis() ) );
					trig.trigger( sched );
				}
			}
			catch ( InterruptedException ex )
			{
			}
		}, "ScheduledTrigger " + scheduler.className );
		thread.setDaemon( daemon );
		thread.start();
	}
}
