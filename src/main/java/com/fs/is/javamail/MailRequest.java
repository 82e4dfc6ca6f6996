package com.fs.is.javamail;

import com.fs.is.cmd.Request;

import java.util.ArrayList;

/**
* MailRequest implements a Mail request for client.
*
* The IS mail service expects a MailRequest object in this format:
* 
*    MailRequest req = new MailRequest() ;
*
*    req.setHostName( String ) ;
*    req.setFromAddress( String ) ;
*    req.setToAddress( String ) ;
*    req.setCCAddress( String ) ;
*    req.setBCAddress( String ) ;
* 	 req.setSubject( String );	
*				...
*
*/

public class MailRequest extends Request {

    private String sFromAddress = null;
    private String sToAddress = null;
    private String sCCAddress = null;
    private String sBCAddress = null;
	private String sHostName = null;
    private String sSubject = null;
    private String sMessageText = null;
	private ArrayList fileAttachment = null;						// file attachment
	private ArrayList urlAttachment = null;						// URL content attachment
	
	public MailRequest(){
	
	}

	/**
	* Get and Set Methods
	*/
	public String getHostName() {
		return sHostName;
	}

	public void setHostName(String sIn) {
		sHostName = sIn;
	}

  public String getFromAddress() {
    return this.sFromAddress;
  }

  public void setFromAddress(String sIn) {
    this.sFromAddress = sIn;
  }


  public String getToAddress() {
    return this.sToAddress;
  }

  public void setToAddress(String sIn) {
    this.sToAddress = sIn;
  }


  public String getCCAddress() {
    return this.sCCAddress;
  }

  public void setCCAddress(String sIn) {
    this.sCCAddress = sIn;
  }


  public String getBCAddress() {
    return this.sBCAddress;
  }

  public void setBCAddress(String sIn) {
    this.sBCAddress = sIn;
  }

  public String getSubject() {
    return this.sSubject;
  }

  public void setSubject(String sIn) {
    this.sSubject = sIn;
  }


  public String getMessageText() {
    return this.sMessageText;
  }

  public void setMessageText(String sIn) {
    this.sMessageText = sIn;
  }

  public ArrayList getFileAttachments() {
      return this.fileAttachment;
  }

  public void setFileAttachment(ArrayList sIn) {
      this.fileAttachment = sIn;
  }

  public ArrayList getURLAttachments() {
      return this.urlAttachment;
  }

  public void setURLAttachments(ArrayList sIn) {
      this.urlAttachment = sIn;
  }


} // Class MailRequest
