package com.fs.is.javamail;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
*
* This class is an implementation of javax.mail API.
* To execute successfully, this program class expects a MailRequest object
* from the input Command.
* The MailRequest is retrieved by the processCommand() and used to set the 
* Mail Message that is created and sent by the
* following implementation of the javax.mail API:
*
* - get a Session of its own (host and port of this request)
* - create new Message
* - set Message's from address
* - set Message's to address
* - set Message's cc and bcc addresses, if any
* - compose Message's subject
* - compose the Message Body Part, if any
* - set zero or more attachments of various types [ via files or URLs ]
* - wrap the MIME body parts in a MimeMultipart object
* - attach the MIME body parts to the message object
* - set Message's current calendar date as sent date
* - send the message via javax.mail.Transport
*
* The "To" addresses MUST be specified in one string with the addresses 
* separated by a COMMA.
*
* The XML Configuration file parameters that can be specified:
* - the default host name, from address, to addresses, cc addresses,
*   bcc addresses and subject can be specified in the supplied configuration file
* - or can be supplied in the input MailRequest object, either way works!
*/
public class MailProcessor implements IService {

    // xml configuration ref
	private IConfiguration xmlConfig = null;
	private String verb = null; //(defaults to sendmail)

    /**
    *
    * Method to handle the action command
    *
    * @param command the command object provided by calling application
    *
	* To successfully process the input command, this method expects:
	* - a valid javax.mail host address,
	* - the name of the configuration xml file
	* - a semaphore 'verb' like sendmail
	* - the input command also must contain a Request sub object with:
	* - a MailRequest object containing addresses - from/to/cc/bcc, subject, message body
    */
	public Command processCommand(Command command) throws Throwable {

		try {

			// get the command information. First, find the verb that is being attempted

			verb = command.getVerb();	// the verb being invoked
			if (verb == null || verb.length() == 0)
			    verb = "sendmail";

		    // next, we need to get the filename of the XML configuration file
             String configFileName = (String) command.getConfig();
			 if (configFileName == null || configFileName.length() == 0)
				 this.processException (":processCommand - Config file name was not supplied in the input command" );
			    
			// open the XML configuration file
			xmlConfig = ConfigurationFactory.getConfiguration(configFileName);
		
			// finish parsing the command - get the input Mail object
			MailRequest request = (MailRequest) command.getRequest();

			//
            // Following code is to help us get our bearings on the MailHost before sending
			//

			// do we have any defaults for this verb? check HostName provided in the IS Command first
			String sMailHostName = request.getHostName();
			if (sMailHostName == null || sMailHostName.length() == 0) {	// what to do?

				// use the MailHostName specified in the XML Configuration file [maybe]
				sMailHostName = xmlConfig.getAttribute("section/verb","MailProperties/"+verb,"host");
			 
                if (sMailHostName == null || sMailHostName.length() == 0) {
                	// use the default MailHostName from the infrastructure.xml file
		        	IConfiguration infrastructureConfig = ConfigurationFactory.getConfiguration("infrastructure.xml");
			        sMailHostName = infrastructureConfig.getAttribute("section/verb",
							   "MailProperties/"+verb,"host");  	

					if (sMailHostName == null || sMailHostName.length() == 0) {	
						//No default hostname found in any of the configuration files, throw exception
						this.processException (":processCommand - Default Mail Host Name does not exist in configuration file");
		      		}	

				}          
			}

            // build the java properties object: the system properties as defaults, the mail host
            // and port set for this request's own session only
			Properties props = new Properties(System.getProperties());
       	    props.put("mail.smtp.host", sMailHostName);
			// the port of the mail host, where a configuration names one (as for the host name)
			String sMailPort = xmlConfig.getAttribute("section/verb","MailProperties/"+verb,"port");
			if (sMailPort == null || sMailPort.length() == 0)
				sMailPort = ConfigurationFactory.getConfiguration("infrastructure.xml").getAttribute("section/verb","MailProperties/"+verb,"port");
			if (sMailPort != null && sMailPort.length() > 0)
				props.put("mail.smtp.port", sMailPort);

			// grab a Session to understand what's going on!
    	    Session session = Session.getInstance(props, null);


			// now we need to create a mime message to send
			MimeMessage msg = createMailMessage(session, request);

			// send our mail message now
			Transport.send(msg);

			command.setResponse ( "Send Mail succeeded!");

		} // try 

		catch (MailProcessorException mpEx) {
			command.setException(mpEx);
			command.setResponse ( "Send Mail failed, see exception");
		}

		catch (Throwable thEx) {
			MailProcessorException mpEx = new MailProcessorException(getClass().getName()+":processCommand" + thEx);
			command.setException(mpEx);
			command.setResponse ( "Send Mail failed, see exception");
		}

		return command;

	} // processCommand()



    /**
    *
    * Private method to process the mail request and create a mime message
    *
    * @param session the session for this particular mail server request
    * @param request the mail request from input command
    *
	* at this point, the input parms are just verified for presence - not content!
    *
    */
	private MimeMessage createMailMessage(Session session, MailRequest request) throws MailProcessorException {
	
		MimeMessage msg = null;	// we need a single main MIME message object
	
		try {

			//
            //	create the message which is the main part of the mime message
			//
			msg = new MimeMessage(session);

			setFromAddress(msg, request);	// set the message's From part of header
			setToAddress(msg, request);		// set the message's To part of header
			setCopyAddress(msg, request);		// set the message's Copy To (cc) part of header
			setBlindCopyAddress(msg, request);		// set the message's Blind Copy To (bcc) part of header
			setSubject(msg, request);	// set the message Subject, if any

			//
            // configure the message body part(s)
			//
			Multipart mp = new MimeMultipart();

		 	// create a Body Part for the message text
			MimeBodyPart messageBody = createMessageBody(request);
			if (messageBody != null)
		        mp.addBodyPart(messageBody);


			// configure optional attachments to the message, if any	 
			createAttachments(request, mp);

			//
			//	at this point the "mp" multipart MIME object contains:
			// 1. 0 or 1 mime body part of text,
		    // 2. 0 to many file attachments
		    // 3. 0 to many URL attachments

		    //
			// configure the message object with our mail information
			//
			msg.setContent(mp);
			msg.setSentDate(new Date()); // sent date is current date

			//
			//	the caller of this method will send message objet via transport interface
			//
			
		}

		catch (MailProcessorException mpEx) {
			throw mpEx;
		}
		catch (Throwable thEx) {
         	processException(":createMailMessage " + thEx);
		}

		return msg;
	
	} // createMailMessage()

    /**
    *
    * Private method to process the From parameter
    *
    * @param msg the message object to be modified
    * @param request the mail request from input command
    *
	* This method will try to retrieve the From address from:
	* 1. the input command object
	* 2. _if (1) is not present_, the XML default From address is looked for
	* 3. _if neither one of (1) and (2) is there,_ a Mail Processor Exception is generated
	* 4. if the configuration information could not be located for some reason, a Mail Processor Exception is generated
    *
    */
	private void setFromAddress(MimeMessage msg, MailRequest request) throws MailProcessorException {
		try {
            // grab the FromAddress from input command
			
			String sFromAddress = request.getFromAddress();
			if (sFromAddress == null || sFromAddress.length() == 0) {
			    // nothing from the command - try configuration file's FROM address
		    	sFromAddress = xmlConfig.getAttribute("section/verb","MailProperties/"+verb,"from");
				if (sFromAddress == null || sFromAddress.length() == 0) {
					this.processException (":setFromAddress - Default From Address does not exist in configuration file");			
                }			
			}
		    // finally set the "from" address	
		    msg.setFrom(new InternetAddress(sFromAddress));	
		}
		catch (MailProcessorException mpEx) {
			throw mpEx;
		}
		catch (Throwable thEx) {
        	processException(":setFromAddress " + thEx);
		}

	} // setFromAddress()

    /**
    *
    * Private method to process the To parameter
    *
    * @param msg the message object to be modified
    * @param request the mail request from input command
    *
	* This method will try to retrieve the To address from:
	* 1. the input command object [ Java Client Program ]
	* 2. _if (1) is not present_, the XML default To address is looked for
	* 3. _if neither one of (1) and (2) is there,_ a Mail Processor Exception is generated
	* 4. if the configuration information could not be located for some reason, a Mail Processor Exception is generated
	*/
	private void setToAddress(MimeMessage msg, MailRequest request) throws MailProcessorException {

		try {
         // grab the ToAddress from input command
			
			String sToAddresses = request.getToAddress();
			if (sToAddresses == null || sToAddresses.length() == 0) {
		    	sToAddresses = xmlConfig.getAttribute("section/verb/messagerecipient","MailProperties/"+verb+"/to","address");  // messagerecipient "to"			    		
				if (sToAddresses == null || sToAddresses.length() == 0) {
					processException (":setToAddress - Default To Address does not exist in configuration file");	
				}			
			}
		
		    // finally set the "to" address(es)
		    msg.setRecipients(Message.RecipientType.TO, 
     	    InternetAddress.parse(sToAddresses, false));	 // parse returns InternetAddresses  [] !
		}

		catch (MailProcessorException mpEx) {
			throw mpEx;
		}
		catch (Throwable thEx) {
        	processException(":setToAddress " + thEx);
		}


	} // setToAddress


    /**
    *
    * Private method to process the Copy To parameter
    *
    * @param msg the message object to be modified
    * @param request the mail request from input command
    *
	* This method will try to retrieve the optional cc address from:
	* 1. the input command object
	* 2. _if (1) is not present_, the XML default cc address is looked for
 	*
	* Since cc address is optional, nothing happens if it is not found.
	*
	*/
	private void setCopyAddress(MimeMessage msg, MailRequest request) throws MailProcessorException {
		try {
         // grab the CCAddress from input command
			
			String sCCAddresses = request.getCCAddress();
			if (sCCAddresses == null || sCCAddresses.length() == 0) {
		    	sCCAddresses = xmlConfig.getAttribute("section/verb/messagerecipient","MailProperties/"+verb+"/cc","address");  // messagerecipient "cc"
			}
			if ( sCCAddresses != null ) {  //set the copyto address now
		        msg.setRecipients ( Message.RecipientType.CC, InternetAddress.parse(sCCAddresses,false ) );  // CC address(es)
			}
		}
		catch (Throwable thEx) {
        	processException(":setCopyAddress " + thEx);
		}

	} // setCopyAddress()

    /**
    *
    * Private method to process the Blind Copy To parameter
    *
    * @param msg the message object to be modified
    * @param request the mail request from input command
    *
	* This method will try to retrieve the optional BCcc address from:
	* 1. the input command object
	* 2. _if (1) is not present_, the XML default BCcc address is looked for
 	*
	* Since BCcc address is optional, nothing happens if it is not found.
	*
	*/
	private void setBlindCopyAddress(MimeMessage msg, MailRequest request) throws MailProcessorException {
		try {
         // grab the BCAddress from input command
			
			String sBCAddresses = request.getBCAddress();
			if (sBCAddresses == null || sBCAddresses.length() == 0) {
		    	sBCAddresses = xmlConfig.getAttribute("section/verb/messagerecipient","MailProperties/"+verb+"/bcc","address");  // messagerecipient "bcc"
			}
			if ( sBCAddresses != null ) {  //set the blind copy address now
		        msg.setRecipients ( Message.RecipientType.BCC, InternetAddress.parse(sBCAddresses,false ) );  // BCC address(es)
			}
		}
		catch (Throwable thEx) {
        	processException(":setBlindCopyAddress " + thEx);
		}

	} // setBlindCopyAddress()

    /**
    *
    * Private method to process the Subject parameter
    *
    * @param msg the message object to be modified
    * @param request the mail request from input command
    *
	* This method will try to retrieve the optional Subject from:
	* 1. the input command object
	* 2. _if (1) is not present_, the XML default Subject is looked for
 	*
	* Since Subject is optional, nothing happens if it is not found.
    *
	* This subject will appear on the "Subject" field of the message
	*
	*/
	private void setSubject(MimeMessage msg, MailRequest request) throws MailProcessorException {
		try {
	   		// grab the subject from input command
			String sSubject = request.getSubject();
			if (sSubject == null || sSubject.length() == 0) {
		    	sSubject = xmlConfig.getAttribute("section/verb","MailProperties/"+verb,"subject");
			}
			if (sSubject != null) {
		    	msg.setSubject(sSubject);										// real subject
			}
		}
		catch (Throwable thEx) {
        	processException(":setSubject " + thEx);
		}

	} // setSubject

    /**
    *
    * Private method to process the Message Body
    *
    * @param request the mail request from input command
    *
	* This method will try to retrieve the optional Message Body from:
	* 1. the input command object
	* 2. _if (1) is not present_, return a null for No Message Body
 	*
	* Since Message is optional, nothing happens if it is not found.
    *
	* This method returns a message body that should be composed to the MultiPart Message
	*
	*/
	private MimeBodyPart createMessageBody(MailRequest request) throws MailProcessorException {
	
		MimeBodyPart messageBody = null;									// null at the start
		try {
		    // grab the message body from input command
			String sMessageText = request.getMessageText();
			if (sMessageText != null) {
	
		    	// setup the body part for text messages
				messageBody = new MimeBodyPart();								// create this object
		    	messageBody.setText(sMessageText);								// set the message text as body
			}
		}
		catch (Throwable thEx) {
        	processException(":createMessageBody " + thEx);
		}

		return messageBody;

	} // createMessageBody()
	
	private void createAttachments(MailRequest request, Multipart mp) throws MailProcessorException {

		try {
			//
			//	send 0 to n file attachments, if they are provided
			//
			
			ArrayList files = request.getFileAttachments();
			if (files != null) {
	            for (int i = 0; i < files.size(); i++) {
        			String sFileAttachment = (String)files.get(i);		    
	                MimeBodyPart part = new MimeBodyPart();
					
			        // Obtain the DataSource of the file to be attached.
            		FileDataSource fds = new FileDataSource(sFileAttachment);
		
        			// Set the content for the new Attachment.
		            part.setDataHandler(new DataHandler(fds));

        			// Set the file name of that new Attachment                		
					part.setFileName(fds.getName());	                  	
                	mp.addBodyPart(part);
            	}
			}
								
			//
			//	send 0 to n url attachments, if they are provided
			//

			ArrayList urls = request.getURLAttachments();
			if (urls != null) {
            	for (int i = 0; i < urls.size(); i++) {
        			URL sURLAttachment = (URL)urls.get(i);		    
                
                	MimeBodyPart urlpart = new MimeBodyPart();

		            // Set the content of the URL for this attachment    
					urlpart.setDataHandler(new DataHandler(sURLAttachment));           
					mp.addBodyPart(urlpart);
				}	
				
			}

		}
		catch (Throwable thEx) {
        	processException(":createAttachments " + thEx);
		}
		
	} // createAttachments()
	
	private void processException(String sReason) throws MailProcessorException {	
        String sErr = this.getClass().getName() + sReason;
    	throw new MailProcessorException(sErr);
	}

} // class MailProcessor
