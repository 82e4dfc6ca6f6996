/*
 * Command-line check of the GetAssociationService verb through a ServiceClient. main sends two
 * requests against the ACCESSCODE association, one keyed by a role name and one by a user id. For
 * each request it prints every returned pair, or a notice when the response is null. Each request
 * has its own catch, so a failure in the first is printed and the second still runs.
 */
package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import java.util.Iterator;
import java.util.Map;

public class TestAccessCode
{
	private static final String  sConfig = "infrastructure.xml";
	private static final String  sTarget = "Gateway";
       
	public void TestAccessCode() 
	{
	}
	       
	public static void main(String[] args)
	{
		try
		{
			TestAccessCode client = new TestAccessCode();
			ServiceClient serviceClient = new ServiceClient();
				
			// The role lookup runs before the user lookup; both share one ServiceClient but build
			// separate commands.
			client.AccessCodeTestFromRole(serviceClient);
			client.AccessCodeTestFromUser(serviceClient);
			
		} 
		catch (Exception ex) 
		{
	  		System.out.println ("Exception is " + ex.toString());
	  	}
	 }//main
 	 
 	 public void AccessCodeTestFromRole(ServiceClient serviceClient)
     {
     	try
     	{
	 	  System.out.println("Starting....Directory Service Test....");
	 	  Command cmd = new Command();
		  cmd.setConfig(sConfig);
		  cmd.setTarget(sTarget);
		  cmd.setVerb("GetAssociationService");
		  AssociationRequest asscRequest = new AssociationRequest();
		  asscRequest.setAssociation("ACCESSCODE");
		  asscRequest.setRequestAttribute("AFSOpExInfrastructure");
		  cmd.setRequest(asscRequest);
	 	  cmd = serviceClient.processCommand(cmd);
	 	  // A null response is reported as having no access controls. The command's exception is
	 	  // never inspected, so failures recorded there are not printed.
	 	  AssociationResults results = (AssociationResults)cmd.getResponse();
	 	  if (results == null)
	 	  {
 	  		System.out.println ("No access controls roles");
 	  	  }
 	  	  else
 	  	  {
 	  		// The results are cast to a Map of uid to cn; any other type fails the cast and is
 	  		// caught below.
 	  		printMap ((Map)results.getResults());
 	  	  }
 	  	}
     	catch (Throwable ex)
	 	{
	  		System.out.println("TestServiceClient:main processCommand Caught an unexpected exception! " + ex.toString());
	 	}	 		
     	
	 }
	 
	 public void AccessCodeTestFromUser(ServiceClient serviceClient)
     {
     	try
     	{
	 	  System.out.println("Starting....Directory Service Test....");
	 	  Command cmd = new Command();
		  cmd.setConfig(sConfig);
		  cmd.setTarget(sTarget);
		  cmd.setVerb("GetAssociationService");
		  AssociationRequest asscRequest = new AssociationRequest();
		  asscRequest.setAssociation("ACCESSCODE");
		  asscRequest.setRequestAttribute("TUser7");
		  cmd.setRequest(asscRequest);
	 	  cmd = serviceClient.processCommand(cmd);
	 	  AssociationResults results = (AssociationResults)cmd.getResponse();
	 	  if (results == null)
	 	  {
 	  		System.out.println ("No access controls for user");
 	  	  }
 	  	  else
 	  	  {
 	  		printMap ((Map)results.getResults());
 	  	  }
 	  	}
     	catch (Throwable ex)
	 	{
	  		System.out.println("TestServiceClient:main processCommand Caught an unexpected exception! " + ex.toString());
	 	}	 		
     	
	 }
	 
	  private void printMap(Map printMap)
    {
    	
    	Iterator iter = printMap.keySet().iterator();
    	String currKey = null;
    	String currValue = null;
    	while (iter.hasNext())
    	{
    		currKey = iter.next().toString();
    		// A null value prints as the text null instead of failing on toString.
    		if (printMap.get(currKey) == null)
    			currValue = "null";
    		else
    			currValue = printMap.get(currKey).toString();
    			System.out.println (currKey + " / " + currValue);
    	}
    }
}//TestAccessCode
