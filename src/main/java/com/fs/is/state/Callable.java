package com.fs.is.state;

/*************************************************
 * 	Callable : This interface is an implementation
 *	of the callback pattern
 * 
 */
public interface Callable {
	/**
	 * TimeoutThread calls this once per delay period while it is executing.
	 */
	public void callbackMethod();
}
