/*
 * Load-tests the DataTransform service by sending one TPAOMNI transformation command from several
 * threads through a shared ServiceClient. Each thread waits a staggered delay, calls
 * processCommand and prints the output file name from the response. The test waits for every
 * thread to finish before returning.
 */
package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataTransformTester 
{
    /**
     * Every thread receives the same Command and ServiceClient instances; each keeps the returned
     * command in its own field.
     */
    class DataTransformCallerThread extends Thread
    {
	private String  name;
	private Command cmd;
	private ServiceClient sc;
	private int     sleep;
	
	public void set(String name,ServiceClient sc,Command cmd,int sleep)
	{
	    this.name  = name;
	    this.sc    = sc;
	    this.cmd   = cmd;
	    this.sleep = sleep;
	}

	@Override
	public void run()
	{
	    try 
	    {
		System.out.println("Going to sleep from thread from " + name);
		Thread.sleep(sleep);
		System.out.println("Calling process command from thread from " + name);
		cmd = sc.processCommand(cmd);
		// A response of another type, or a null response, is caught below and printed instead.
		DataTransformResponse dtr = (DataTransformResponse)cmd.getResponse();
		System.out.println("From thread " + name + " :: The output file is " + dtr.getOutputFileName());
	    }
	    catch(Throwable t)
	    {
		System.out.println(" Process command caught " + t);
	    }
	}
    }

    public void test (String inConfig,
		      String input,
		      String output,
		      String map,int noofthreads)
    {
	try
	{
	    Command cmd = new Command();	
	    cmd.setConfig(inConfig);
	    cmd.setTarget("DataTransform");
	    cmd.setVerb("TPAOMNI");

	    DataTransformRequest req = new DataTransformRequest();
	    req.setTransformationName("TPAOMNI");
	    req.setInputFileName(input);
	    req.setOutputFileName(output);
	    req.setMapFileName(map);

	    cmd.setRequest(req);
	
	    ServiceClient serviceClient = new ServiceClient();

	    System.out.println("Going to call serviceClient.processCommand ");

	    // A zero count starts nothing; a negative count throws NegativeArraySizeException, which
	    // is caught and printed.
	    DataTransformCallerThread [] dtct = new DataTransformCallerThread[noofthreads];
	    for (int i=0 ; i < noofthreads; i++)
	    {
		// With 3 threads the delays are 300, 200 and 100 ms for thread1, thread2 and thread3, so
		// thread3 calls first.
		System.out.println("Creating thread " + (i+1));
		dtct[i] = new DataTransformCallerThread();
		//We arrange the sleep so that the highest sleep will have the lowest i
		dtct[i].set("thread"+(i+1),serviceClient,cmd,(noofthreads-i)*100); 
	    }
	    for (int i=0 ; i < noofthreads; i++)
	    {
		dtct[i].start();
	    }
	    for (int i=0 ; i < noofthreads; i++)
	    {
		dtct[i].join();
	    }
	}
	catch(Exception e)
	{
	    System.out.println("Exception raised : " + e);
	}
	catch(Throwable t)
	{
	    System.out.println("Exception raised : " + t);
	}
    }

	/**
	 * Serializes the object with Java serialization and turns the bytes into a String using the
	 * platform default charset.
	 */
	private String convertToString(Serializable so) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(so);

		String str=baos.toString();

		oos.close();
		baos.close();
		return str;
	}


    public static void main(String args[])
    {
	System.out.println("Main DataTransform Started");
	DataTransformTester dat = new DataTransformTester();
	// Needs at least three arguments (input, output and map); the config is always "example.xml",
	// and a fourth argument gives the thread count.
	if (args.length < 4 || args[3]==null)
	    dat.test("example.xml",args[0],args[1],args[2],1);
	else
	{
	    Integer noThreads;
	    try
	    {
		noThreads = new Integer(args[3]);
	    }
	    catch (Exception e)
	    {
		// An unparsable count falls back to one thread.
		noThreads = new Integer(1);
	    }
	    dat.test("example.xml",args[0],args[1],args[2],noThreads);
	}
    }
}
