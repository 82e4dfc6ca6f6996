package com.fs.is.state;

import com.fs.is.log.LOG;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Expires entries of StateFactory's ID table on each TimeoutThread tick.
 */
public class StateFactoryMonitor implements Callable
{
	/**
	 *  This synchronized method will be called by the TimeoutThread.
	 * This method will remove sessions that have timed out.
	 */
  public synchronized void callbackMethod()
	{
    removeExpiredSessions();    
	}
  
  private void removeExpiredSessions()
  {    
    Hashtable hStates = StateFactory.getStates();
    long ts;
          
    Enumeration keyEnum = hStates.keys();
    String sId;

    // Iterate thru the enumeration
    while(keyEnum.hasMoreElements())
    {
      sId = (String)keyEnum.nextElement();
      Object o = hStates.get(sId);
      // A StateSerialize is timed the same way. A StateEJBHolder's time stamp and timeout are held
      // by its bean in the EJB container, so that entry is skipped.
      if (o instanceof StateSerialize)
      {
        StateSerialize ss = (StateSerialize)o;
        if( ((new java.util.Date()).getTime() - ss.getTimeStamp()) >= ss.timeoutValue)
        {
          LOG.DEBUG("infrastructure.xml","StateFactoryMonitor Removing Session "+ sId);
          hStates.remove(sId);
          ss.invalidate();
        }
        continue;
      }
      if (!(o instanceof State))
        continue;
      State s = (State)o;
      // A state expires once now minus its last access reaches its timeout. For example, timestamp
      // 0 with timeout 1800000 expires at 1800000.
      ts = s.getTimeStamp();

      // Calculate the elapsed time since the State was last accessed
      if( ((new java.util.Date()).getTime() - ts) >= s.timeoutValue)
      {
        LOG.DEBUG("infrastructure.xml","StateFactoryMonitor Removing Session "+ sId);
        // Hashtable key enumerations are not fail-fast, so removing during the loop does not
        // throw.
        hStates.remove(sId); // Remove expired session,
        s.invalidate();//then perform cleanup
      }
    }
  }
}
