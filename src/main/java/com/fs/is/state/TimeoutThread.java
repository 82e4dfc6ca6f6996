package com.fs.is.state;

public class TimeoutThread implements Runnable {
	protected long delay = 0;
	protected Thread thread = null;
	protected volatile boolean execute;
	protected Callable callable;

	
	public TimeoutThread()
	{}
	
	public TimeoutThread(Callable callableIn, long delayIn)
	{
		callable = callableIn;
		delay = delayIn;
		execute = false;
		// The thread starts at once. With execute false, run() waits until start() wakes it.
		thread = new Thread(this);     
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();  
		System.out.println("serviceTimeoutThread priority " + thread.getPriority());  
	}

	public void setDelay(long delayIn)
	{
		// The new delay is used from the next sleep.
		delay = delayIn;     
	}

	public synchronized void start()
	{  
	  System.err.println("TimeoutThread thread started");     
		execute = true; 
		notifyAll();
	}

	public void stop()
	{
		// The loop ends after its current sleep, then the thread waits for the next start().
		execute = false;
		System.err.println("TimeoutThread thread stoped"); 
	}
	
	public void run()
	{  
	  System.err.println("in begin of run");
		try
		{
			while(true)
			{
			synchronized(this)
			{
				while(!execute)
					wait();
			}
			while(execute)
			{              
				// Sleeping comes first, so the first callback runs one delay after start.
				Thread.sleep(delay);
				
				// Checked again after sleeping, so stop() during a sleep skips the pending
				// callback.
				if(execute)
				{              
					callable.callbackMethod();
				} 
			}
			}
		}
		catch (InterruptedException e)
		{
			System.err.println("thread was interrupted");
		}
	}
}
