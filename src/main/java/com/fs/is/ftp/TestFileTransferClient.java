/*
 * Runs a sample receive and then a sample send through FileTransferProcessor, using empty requests
 * so every value comes from "example.xml" under the verbs "ftpreceivefile" and "ftpsendfile".
 * Exits with 0 after both calls and 1 if anything is thrown.
 */
package com.fs.is.ftp;

import com.fs.is.cmd.Command;

public class TestFileTransferClient {

	public TestFileTransferClient() {

	}

	public static void main(String[] args) throws Exception {

		try {
			/* SAMPLE RECEIVE LOGIC */
			FileTransferProcessor receivehandler = new FileTransferProcessor();
			FileTransferRequest receiveclient = new FileTransferRequest();
			receiveclient.setFileTransferToReceive();
			Command receivecmd = new Command();

			receivecmd.setVerb("ftpreceivefile");
			receivecmd.setConfig("example.xml");

			receivecmd.setRequest(receiveclient);

			// Transfer failures are stored on receivecmd rather than thrown, so this call returns
			// either way and the send still runs.
			receivehandler.processCommand(receivecmd);

			/* SAMPLE SEND LOGIC */
			FileTransferProcessor handler = new FileTransferProcessor();
			// Left at its defaults, this request sends in the non-binary mode.
			FileTransferRequest sendclient = new FileTransferRequest();
			Command sendcmd = new Command();

			sendcmd.setVerb("ftpsendfile");
			sendcmd.setConfig("example.xml");

			sendcmd.setRequest(sendclient);

			handler.processCommand(sendcmd);
			System.exit(0);

		} catch (Throwable Thex) {
			System.out.println("Exception Caught");
			System.exit(1);
		}
		
	} // end of main
} // end of TestFileTransferClient
