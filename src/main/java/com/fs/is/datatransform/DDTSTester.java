/*
 * Command-line driver that sends one distributed transform command through a ServiceClient to the
 * DistributedDataTransform target with verb TPAOMNI. The input, map and output files all sit in
 * the same directory on one remote host, each with port "21". Only thrown errors are printed; the
 * returned command is not inspected.
 */
package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

public class DDTSTester 
{
    public void test(String inConfig,
		     String inputFile,
		     String outputFile,
		     String mapFile,
		     String remoteDirectory,
		     String remoteHost)
    {
	try
	{
	    Command cmd = new Command();	
	    cmd.setConfig(inConfig);
	    cmd.setTarget("DistributedDataTransform");
	    cmd.setVerb("TPAOMNI");

	    DistributedDataTransformRequest req = new DistributedDataTransformRequest();
	    req.setInputFileName(inputFile);	
	    req.setInputFileDirectory(remoteDirectory);
	    req.setInputFileHost(remoteHost);
	    req.setInputFileHostPort("21");

	    req.setMapFileName(mapFile);
	    req.setMapFileDirectory(remoteDirectory);
	    req.setMapFileHost(remoteHost);	    
	    req.setMapFileHostPort("21");

	    req.setOutputFileName(outputFile);
	    req.setOutputFileDirectory(remoteDirectory);
	    req.setOutputFileHost(remoteHost);	    
	    req.setOutputFileHostPort("21");

	    cmd.setRequest(req);
	
	    ServiceClient serviceClient = new ServiceClient();

	    System.out.println("Going to call serviceClient.processCommand ");
	    cmd = serviceClient.processCommand(cmd);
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


    public static void main(String args[])
    {
	DDTSTester ddtst = new DDTSTester();
	// Expects six arguments in this order: config, input file, output file, map file, remote
	// directory, remote host; the output comes before the map.
	ddtst.test(args[0],args[1],args[2],args[3],args[4],args[5]);
    }
	

}
