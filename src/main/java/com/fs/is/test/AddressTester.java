/*
 * A console driver that runs three address services through the gateway in turn and prints what
 * comes back. Each method builds a Command with the config name, target "Gateway" and a verb, and
 * attaches a typed request. It passes the Command to ServiceClient.processCommand, casts the
 * response of the returned Command to the matching response type and prints chosen keys through
 * display. Every method catches and prints its own failures, so one failing call does not stop
 * main from running the next.
 */
package com.fs.is.test;

import com.fs.is.address.AddressValidationRequest;
import com.fs.is.address.AddressValidationResponse;
import com.fs.is.address.CityStateLookupRequest;
import com.fs.is.address.CityStateLookupResponse;
import com.fs.is.address.ZipCodeLookupRequest;
import com.fs.is.address.ZipCodeLookupResponse;
import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

public class AddressTester {
	
	/**
	 * Runs validation, then ZIP lookup, then city and state lookup, all against the same config
	 * name.
	 */
	public static void main(String[] args) {
		AddressTester test = new AddressTester();
		String sConfigFile = "address.xml";
		// Address verify
		test.AddressValidation(sConfigFile);
		//zip code lookup
		test.ZipCodeLookup(sConfigFile);
		//city and state lookup
		test.CityStateLookup(sConfigFile);
	
	}
	
	public void AddressValidation(String inConfig) {
			try {
				Command cmd = new Command();
				cmd.setConfig(inConfig);
				cmd.setTarget("Gateway");
				cmd.setVerb("AddressValidation");
				
				 // The request is filled by key, and the same keys are read back from the response
				 // below; Zip5 and Zip4 are sent empty.
				 AddressValidationRequest request = new AddressValidationRequest();
				   	
				   	request.put("FirmName","XYZ Corp.");
				   	request.put("Address1","<12345678901234567890123456789012345678901234567890");
				   	request.put("Address2","100 Main St");
				   	request.put("City","Cheshire");
				   	request.put("State", "CT");
				   	request.put("Zip5", ""); 
				   	request.put("Zip4", "");
					cmd.setRequest(request);
					//  create a ServiceClient
					ServiceClient serviceClient = new ServiceClient();
					// send the command to context for processing
					cmd = serviceClient.processCommand(cmd);
					
					// The cast expects the service to have set an AddressValidationResponse on the
					// returned Command. Any other type raises ClassCastException, and a null
					// response fails at the first get; the catch below prints either one.
					AddressValidationResponse response = (AddressValidationResponse)cmd.getResponse();

					display("**** Address Response *****");
				    display (response.get("FirmName"));
				    display (response.get("Address1"));
				    display (response.get("Address2"));
				    display (response.get("City"));
				    display (response.get("State"));
				    display (response.get("Zip5"));
				    display (response.get("Zip4"));
				    display (response.get("ReturnText"));
				    
				    display (response.get("Number"));
					display (response.get("Source"));
					display (response.get("Description"));
					display (response.get("HelpFile"));
					display (response.get("HelpContext"));
				} 
				catch (Exception e) {
					System.out.println("Exception raised : " + e);
				} 
				catch (Throwable t) {
					System.out.println("Exception raised : " + t);
				}
	}

	public void CityStateLookup(String inConfig) {
		
		try {
			Command cmd = new Command();
			cmd.setConfig(inConfig);
			cmd.setTarget("Gateway");
			cmd.setVerb("CityStateLookup");
			
			CityStateLookupRequest request = new CityStateLookupRequest();
		   	
		   	// This request takes its single input through setZip5 rather than put, and the
		   	// response is read for City, State and Zip5.
		   	request.setZip5("06410");
			cmd.setRequest(request);
			//  create a ServiceClient
			ServiceClient serviceClient = new ServiceClient();
			// send the command to context for processing
			cmd = serviceClient.processCommand(cmd);
			
			CityStateLookupResponse response = (CityStateLookupResponse)cmd.getResponse();
			
			display("**** Address Response *****");
		    display (response.get("City"));
		    display (response.get("State"));
			display (response.get("Zip5"));

			display (response.get("Number"));
			display (response.get("Source"));
			display (response.get("Description"));
			display (response.get("HelpFile"));
			display (response.get("HelpContext"));
		} 
		catch (Exception e) {
			System.out.println("Exception raised : " + e);
		} 
		catch (Throwable t) {
			System.out.println("Exception raised : " + t);
		}
	}

	public void ZipCodeLookup(String inConfig) {
		
		try {
			Command cmd = new Command();
			cmd.setConfig(inConfig);
			cmd.setTarget("Gateway");
			cmd.setVerb("ZipCodeLookup");
			
			ZipCodeLookupRequest request = new ZipCodeLookupRequest();
		   	
		   	request.put("FirmName","XYZ Corp.");
		   	// Address1 is sent empty and the street goes in Address2; no ZIP keys are put, and
		   	// Zip5 and Zip4 are read from the response.
		   	request.put("Address1","");
		   	request.put("Address2","100 Main St");
		   	request.put("City","Cheshire");
		   	request.put("State", "CT");
			cmd.setRequest(request);
			//  create a ServiceClient
			ServiceClient serviceClient = new ServiceClient();
			// send the command to context for processing
			cmd = serviceClient.processCommand(cmd);
			
			ZipCodeLookupResponse response = (ZipCodeLookupResponse)cmd.getResponse();
			
			display("**** Address Response *****");
		    display (response.get("FirmName"));
		    display (response.get("Address1"));
		    display (response.get("Address2"));
		    display (response.get("City"));

		    display (response.get("State"));
			display (response.get("Zip5"));
			display (response.get("Zip4"));

			display (response.get("Number"));
			display (response.get("Source"));
			display (response.get("Description"));
			display (response.get("HelpFile"));
			display (response.get("HelpContext"));
		} 
		catch (Exception e) {
			System.out.println("Exception raised : " + e);
		} 
		catch (Throwable t) {
			System.out.println("Exception raised : " + t);
		}
	}
	
	
	/**
	 * Prints a value only when it is non-null, so keys the response lacks leave no blank line.
	 */
	void display(String s) {
		if( s != null ) {
			System.out.println(s);
		}
	}
}
