package com.fs.is.javamail;

import com.fs.is.cmd.Command;

/**
*
* This is a simple "client" test program for the Java Mail Service
*
* The infrastructure.xml configuration file is found by name (configurationfiles/ on the class path)
*
*/
public class TestMailProcessor {

    public static void main(String args[]) throws Exception {
		
		try {

			MailProcessor mailProcessor = new MailProcessor();

			//
			// Create input for our test mail request processing
			//

	        MailRequest request = new MailRequest();

			// provide input

	        // do not set from, to, cc or subject - let configuration file to set them!
			request.setMessageText("http://www.yahoo.com/");
        
			//
			// Create the test command in sendmail mode
			//
			Command cmd = new Command();
			cmd.setVerb("sendmail");
			cmd.setConfig("infrastructure.xml");
			cmd.setRequest(request);

			//
			// Call the mailprocessor now
			//
			cmd = mailProcessor.processCommand(cmd);
			if (cmd.getException() != null) {
				Throwable th = (Throwable)cmd.getException();
				throw th;
			}

			//
			// All is well!
			//
			System.exit(0);
		}
		catch (Throwable Thex) {
			//
			// Help, something is not well!
			//
			System.out.println("Exception Caught");
			Thex.printStackTrace();
			System.exit(1);
		}

    } // main()


		
} // class TestMailProcessor()
