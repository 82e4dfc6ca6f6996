/*
 * Mutable holder for one transfer's settings, read by FileTransferProcessor: file name, directory,
 * host, port, ID and password for each end, plus the transfer type and direction. Any field left
 * null or empty is filled by the processor from configuration, and a missing destination file name
 * falls back to the source file name. The direction defaults to send and the binary flag to false.
 */
package com.fs.is.ftp;

import com.fs.is.cmd.Request;

public class FileTransferRequest extends Request {

	/**
	 * The source end is where the file is read from: a local path when sending, a path on the FTP
	 * server when receiving.
	 */
	private String sSourceFileName = null;
	private String sSourceDirectory = null;
	private String sSourceHost = null;
	private String sSourcePort = null;
	private String sSourceID = null;
	private String sSourcePassword = null;

	/**
	 * The destination end is where the file is written: on the FTP server when sending, locally
	 * when receiving.
	 */
	private String sDestinationFileName = null;
	private String sDestinationDirectory = null;
	private String sDestinationHost = null;
	private String sDestinationPort = null;
	private String sDestinationID = null;
	private String sDestinationPassword = null;

	/**
	 * When true the processor switches the client to binary before transferring; when false the
	 * client's default type is left in place.
	 */
	private boolean bBinaryFile = false;
	private boolean bSendFile = true; // Send is default, false for receive.

	public FileTransferRequest() {

	} // end of constructor

	public String getSourceFileName() {
		return sSourceFileName;
	}

	public void setSourceFileName(String sIn) {
		sSourceFileName = sIn;
	}

	public String getSourceDirectory() {
		return sSourceDirectory;
	}

	public void setSourceDirectory(String sIn) {
		sSourceDirectory = sIn;
	}

	public String getSourceHost() {
		return sSourceHost;
	}

	public void setSourceHost(String sIn) {
		sSourceHost = sIn;
	}

	public String getSourcePort() {
		return sSourcePort;
	}

	public void setSourcePort(String sIn) {
		sSourcePort = sIn;
	}

	public String getSourceID() {
		return sSourceID;
	}

	public void setSourceID(String sIn) {
		sSourceID = sIn;
	}

	public String getSourcePassword() {
		return sSourcePassword;
	}

	public void setSourcePassword(String sIn) {
		sSourcePassword = sIn;
	}

	public String getDestinationFileName() {
		return sDestinationFileName;
	}

	public void setDestinationFileName(String sIn) {
		sDestinationFileName = sIn;
	}

	public String getDestinationDirectory() {
		return sDestinationDirectory;
	}

	public void setDestinationDirectory(String sIn) {
		sDestinationDirectory = sIn;
	}

	public String getDestinationHost() {
		return sDestinationHost;
	}

	public void setDestinationHost(String sIn) {
		sDestinationHost = sIn;
	}

	public String getDestinationPort() {
		return sDestinationPort;
	}

	public void setDestinationPort(String sIn) {
		sDestinationPort = sIn;
	}

	public String getDestinationID() {
		return sDestinationID;
	}

	public void setDestinationID(String sIn) {
		sDestinationID = sIn;
	}

	public String getDestinationPassword() {
		return sDestinationPassword;
	}

	public void setDestinationPassword(String sIn) {
		sDestinationPassword = sIn;
	}

	public void setFileTransferTypeToBinary() {
		bBinaryFile = true;
	}

	/**
	 * Clears the binary flag, so the processor leaves the client's transfer type unchanged.
	 */
	public void setFileTransferTypeToAschii() {
		bBinaryFile = false;
	}

	public boolean isFileTransferTypeBinary() {
		return bBinaryFile;
	}

	/**
	 * Both direction setters only flip bSendFile, which processCommand checks to choose between
	 * sendFile and receiveFile.
	 */
	public void setFileTransferToSend() {
		bSendFile = true;
	}

	public void setFileTransferToReceive() {
		bSendFile = false;
	}

	public boolean isSendFileTransfer() {
		return bSendFile;
	}
} // public class FileTransferRequest
