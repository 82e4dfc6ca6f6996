/*
 * Performs one FTP file transfer per command. processCommand loads the XML configuration named by
 * the command into the shared xmlConfig field and hands the FileTransferRequest to sendFile or
 * receiveFile. Each direction resolves hosts, credentials, file names and directories from the
 * request, falling back to the "DataTransferProperties/<verb>/source" or ".../destination" entries
 * of that configuration. It requires the local machine to be the non-FTP end, then connects, logs
 * in, changes the remote directory and streams the file. Failures become FileTransferExceptions
 * through processException and are stored on the command with a failure response instead of
 * propagating.
 */
package com.fs.is.ftp;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.oroinc.io.CopyStreamException;
import com.oroinc.net.ftp.FTP;
import com.oroinc.net.ftp.FTPClient;
import com.oroinc.net.ftp.FTPConnectionClosedException;
import com.oroinc.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Properties;

public class FileTransferProcessor implements IService {

	/**
	 * Reassigned by processCommand on every call before sendFile or receiveFile run; every get*
	 * helper reads its defaults from here, so those helpers only work after processCommand has set
	 * it.
	 */
	private XMLConfiguration xmlConfig = null;

	public FileTransferProcessor() {

	}
	/**
	 * Exceptions do not escape to the caller: a FileTransferException is stored unchanged, and any
	 * other Throwable is wrapped with the class name and ":processCommand". The same command
	 * object is returned either way.
	 */
	public Command processCommand(Command command) throws Throwable {
		try {

			String verb = command.getVerb();
			String configFileName = (String) command.getConfig();
			// processException always throws, so a missing config name jumps straight to the
			// FileTransferException catch below.
			if (configFileName == null || configFileName.length() == 0) {
				processException(":processCommand - Config file name was not supplied in the input command");
			}

			// A configuration of another type fails the cast, and the Throwable branch wraps that
			// failure.
			xmlConfig = (XMLConfiguration) ConfigurationFactory.getConfiguration(configFileName);
			// A request of another type, or a null request, fails here and is wrapped the same
			// way.
			FileTransferRequest request = (FileTransferRequest) command.getRequest();

			// Direction defaults to send, so a request that never called setFileTransferToReceive
			// is sent.
			if (request.isSendFileTransfer()) {
				sendFile(request, verb);
			} else {
				receiveFile(request, verb);
			}
			// Reached only when the transfer method returned without throwing.
			command.setResponse("File Transfer succeeded!");

		} catch (FileTransferException ftEx) {
			command.setException(ftEx);
			command.setResponse("File Transfer failed, see exception");
		} catch (Throwable thEx) {
			FileTransferException ftEx = new FileTransferException(this
					.getClass().getName()
					+ ":processCommand" + thEx);
			command.setException(ftEx);
			command.setResponse("File Transfer failed, see exception");
		}
		return command;

	} // end of processCommand

	/**
	 * Pushes a local file to a remote FTP server. The local machine must be the source host, and
	 * the client logs in with the destination credentials.
	 */
	private void sendFile(FileTransferRequest request, String sVerb)
			throws FileTransferException {

		FTPClient ftpClient = new FTPClient();
		FileInputStream inputData = null;

		try {
			String sSourceHostName = request.getSourceHost();
			// A request value wins; otherwise, for verb "ftpsendfile", the "hostname" property is
			// read from the properties under "DataTransferProperties/ftpsendfile/source".
			if (sSourceHostName == null || sSourceHostName.length() == 0) {
				Properties sourceprop = xmlConfig
						.getProperties("section/verb/hosttype",
								"DataTransferProperties/" + sVerb + "/source");
				sSourceHostName = sourceprop.getProperty("hostname");
				if (sSourceHostName == null || sSourceHostName.length() == 0) {
					processException(":sendFile - Default Source Host Name does not exist in configuration file");
				}
			}

			String sDestinationHostName = request.getDestinationHost();
			if (sDestinationHostName == null
					|| sDestinationHostName.length() == 0) {
				Properties destprop = xmlConfig
						.getProperties("section/verb/hosttype",
								"DataTransferProperties/" + sVerb
										+ "/destination");
				sDestinationHostName = destprop.getProperty("hostname");
				if (sDestinationHostName == null
						|| sDestinationHostName.length() == 0) {
					processException(":sendFile - Default Destination Host Name does not exist in configuration file");
				}
			}

			// Sending reads the source file from the local disk, so the process must run on the
			// source host; see loggedOnToHost for how the names are compared.
			if (!loggedOnToHost(sSourceHostName)) {
				processException(":sendFile Must be logged on to Source or Originating host");
			}

			connectToHost(ftpClient, sDestinationHostName);

			String sID = getDestinationID(request, sDestinationHostName, sVerb);
			String sPassword = getDestinationPassword(request,
					sDestinationHostName, sVerb);
			login(ftpClient, sID, sPassword);

			String sSourceFileName = getSourceFileName(request,
					sSourceHostName, sVerb);
			String sDestinationFileName = getDestinationFileName(request,
					sDestinationHostName, sVerb);
			// The destination name is optional: with source "data.txt" and no destination name
			// anywhere, the file is stored remotely as "data.txt".
			if (sDestinationFileName == null
					|| sDestinationFileName.length() == 0) {
				sDestinationFileName = sSourceFileName;
			}
			String sSourceDirectory = getSourceDirectory(request,
					sSourceHostName, sVerb);
			// Directory and file name are joined without a separator, so the directory must end
			// with one: "/tmp/" + "a.txt" gives "/tmp/a.txt", but "/tmp" gives "/tmpa.txt". The
			// local file is opened before any remote directory change.
			inputData = new FileInputStream(sSourceDirectory
					+ sSourceFileName);

			String sDestinationDirectory = getDestinationDirectory(request,
					sDestinationHostName, sVerb);
			// changeWorkingDirectory reports a negative server reply as false rather than
			// throwing, hence the explicit check.
			boolean bResult = ftpClient
					.changeWorkingDirectory(sDestinationDirectory);
			if (bResult == false) {
				processException(":sendFile Could not change to the destination directory, check permissions and directory names");
			}

			// Only the binary case changes the type; otherwise the client's default transfer type
			// stays in effect.
			if (request.isFileTransferTypeBinary()) {
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			}

			// storeFile returns false when the server does not confirm completion of the upload.
			bResult = ftpClient.storeFile(sDestinationFileName, inputData);
			if (bResult == false) {
				processException(":sendFile Transfer Failed: Could not send file: "
						+ sSourceFileName + " to: " + sDestinationHostName);
			}
		} catch (FileTransferException ftEx) {
			// Caught first so that exceptions already built by processException pass through
			// unchanged instead of being wrapped again by the Throwable branch.
			throw ftEx;
		} catch (FTPConnectionClosedException clEx) {
			processException(":sendFile - Connection closed while trying to send file"
					+ clEx);
		} catch (CopyStreamException csEx) {
			// CopyStreamException carries the byte count copied before the underlying I/O error,
			// so the message records how far the upload got.
			processException(":sendFile - Total bytes transferred: "
					+ csEx.getTotalBytesTransferred() + " Exception: "
					+ csEx.getIOException());
		} catch (Throwable thEx) {
			processException(":sendFile " + thEx);
		} finally {
		    // Cleanup runs on success and failure: the inner finally disconnects even if logout
		    // throws, and the outer catch swallows cleanup errors so they cannot replace the
		    // exception already being thrown.
		    try {
			if (inputData != null) {
				inputData.close();
			}
			if (ftpClient.isConnected() == true) {
				try {
					ftpClient.logout();
				} finally {
					ftpClient.disconnect();
				}
			}
		    } catch (Throwable thEx)
		    {}
		}

	} // end of sendFile

	/**
	 * Pulls a remote file into a local directory, mirroring sendFile. Here the local machine must
	 * be the destination host, and the client logs in with the source credentials.
	 */
	private void receiveFile(FileTransferRequest request, String sVerb)
			throws FileTransferException {

		FTPClient ftpClient = new FTPClient();
		FileOutputStream outputData = null;

		try {
			String sSourceHostName = request.getSourceHost();
			if (sSourceHostName == null || sSourceHostName.length() == 0) {
				Properties sourceprop = xmlConfig
						.getProperties("section/verb/hosttype",
								"DataTransferProperties/" + sVerb + "/source");
				sSourceHostName = sourceprop.getProperty("hostname");
				if (sSourceHostName == null || sSourceHostName.length() == 0) {
					processException(":receiveFile - Default Source Host Name does not exist in configuration file");
				}
			}

			String sDestinationHostName = request.getDestinationHost();
			if (sDestinationHostName == null
					|| sDestinationHostName.length() == 0) {
				Properties destprop = xmlConfig
						.getProperties("section/verb/hosttype",
								"DataTransferProperties/" + sVerb
										+ "/destination");
				sDestinationHostName = destprop.getProperty("hostname");
				if (sDestinationHostName == null
						|| sDestinationHostName.length() == 0) {
					processException(":receiveFile - Default Destination Host Name does not exist in configuration file");
				}
			}

			// The retrieved file is written to the local disk, so the process must run on the
			// destination host.
			if (!loggedOnToHost(sDestinationHostName)) {
				processException(":receiveFile Must be logged on to Destination host");
			}

			// The FTP server in this direction is the source host.
			connectToHost(ftpClient, sSourceHostName);

			String sID = getSourceID(request, sSourceHostName, sVerb);
			String sPassword = getSourcePassword(request, sSourceHostName, sVerb);
			login(ftpClient, sID, sPassword);

			String sSourceFileName = getSourceFileName(request,
					sSourceHostName, sVerb);
			String sDestinationFileName = getDestinationFileName(request,
					sDestinationHostName, sVerb);
			if (sDestinationFileName == null
					|| sDestinationFileName.length() == 0) {
				sDestinationFileName = sSourceFileName;
			}
			String sSourceDirectory = getSourceDirectory(request,
					sSourceHostName, sVerb);
			String sDestinationDirectory = getDestinationDirectory(request,
					sDestinationHostName, sVerb);
			// The same concatenation rule as in sendFile applies. Opening the stream creates or
			// empties the local file before the remote directory change and download run.
			outputData = new FileOutputStream(
					sDestinationDirectory + sDestinationFileName);

			boolean bResult = ftpClient
					.changeWorkingDirectory(sSourceDirectory);
			if (bResult == false) {
				processException(":receiveFile Could not change to the source directory, check permissions and directory names");
			}

			if (request.isFileTransferTypeBinary()) {
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			}

			// retrieveFile returns false when the server does not confirm the download.
			bResult = ftpClient.retrieveFile(sSourceFileName, outputData);
			if (bResult == false) {
				processException(":retrieveFile Transfer Failed: Could not retrieve file: "
						+ sSourceFileName + " from: " + sSourceHostName);
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (FTPConnectionClosedException clEx) {
			processException(":receiveFile - Connection closed while trying to send file"
					+ clEx);
		} catch (CopyStreamException csEx) {
			processException(":receiveFile - Total bytes transferred: "
					+ csEx.getTotalBytesTransferred() + " Exception: "
					+ csEx.getIOException());
		} catch (Throwable thEx) {
			processException(":receiveFile " + thEx);
		} finally {
		    // Same cleanup order as in sendFile: close the local stream, then log out and always
		    // disconnect, ignoring cleanup errors.
		    try {
			if (outputData != null) {
				outputData.close();
			}
			if (ftpClient.isConnected() == true) {
				try {
					ftpClient.logout();
				} finally {
					ftpClient.disconnect();
				}
			}
		    } catch (Throwable thEx)
		    {}
		}

	} // end of receiveFile

	// True when the local machine's host name matches the given host name.
	private boolean loggedOnToHost(String sHostName)
			throws FileTransferException {
		// Starts true and only a name mismatch clears it; a lookup failure throws instead of
		// returning false. The comparison ignores case only, so a short name such as "host1" does
		// not match "host1.lan".
		boolean bLoggedIn = true;
		try {
			InetAddress sLocalHostAddress = InetAddress.getLocalHost();
			String sLocalHostName = sLocalHostAddress.getHostName();
			if (sLocalHostName.equalsIgnoreCase(sHostName) == false) {
				bLoggedIn = false;
			}
		} catch (Throwable thEx) {
			processException(":loggedOnToHost " + thEx);
		}
		return bLoggedIn;
	} // end of loggedOnToHost

	/**
	 * Connects on the client's default port. The greeting reply code is checked because a server
	 * can accept the connection and still answer with a non-positive reply.
	 */
	private void connectToHost(FTPClient ftp, String sHostName)
			throws FileTransferException {
		try {
			ftp.connect(sHostName);
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				processException(":connectToHost - Could not connect to host server: "
						+ sHostName);
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":connectToHost " + thEx);
		}
	} // end of connectToHost

	/**
	 * ftp.login returns false when the server rejects the credentials; that case and any I/O error
	 * both become a FileTransferException.
	 */
	private void login(FTPClient ftp, String sId, String sPassword)
			throws FileTransferException {
		try {
			if (ftp.login(sId, sPassword) == false) {
				processException(":login - Could not logon to host server");
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":login " + thEx);
		}
	} // end of login

	/**
	 * The request value is used if non-empty; otherwise the "filename" attribute of the source
	 * entry for this verb is read. If both are empty the method throws, so a returned name is
	 * never empty.
	 */
	private String getSourceFileName(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sSourceFileName = null;

		try {
			sSourceFileName = request.getSourceFileName();
			if (sSourceFileName == null || sSourceFileName.length() == 0) {
				sSourceFileName = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/source", "filename");
				if (sSourceFileName == null || sSourceFileName.length() == 0) {
					processException(":getSourceFileName - Default Source File Name does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getSourceFileName " + thEx);
		}
		return sSourceFileName;
	} // end of getSourceFileName

	/**
	 * Unlike the other lookups, an empty result is allowed here and may return null or empty; both
	 * callers then substitute the source file name.
	 */
	private String getDestinationFileName(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sDestinationName = null;
		try {

			sDestinationName = request.getDestinationFileName();
			if (sDestinationName == null || sDestinationName.length() == 0) {
				sDestinationName = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/destination", "filename");
			}
		} catch (Throwable thEx) {
			processException(":getDestinationFileName " + thEx);
		}
		return sDestinationName;
	} // end of getDestinationFileName

	/**
	 * Same fallback as the file name lookup, using the "directory" attribute of the source entry;
	 * throws when both the request and the configuration are empty.
	 */
	private String getSourceDirectory(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sSourceDirectory = null;
		try {
			sSourceDirectory = request.getSourceDirectory();
			if (sSourceDirectory == null || sSourceDirectory.length() == 0) {
				sSourceDirectory = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/source", "directory");
				if (sSourceDirectory == null || sSourceDirectory.length() == 0) {
					processException(":getSourceDirectory - Default Source Directory Name does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getSourceDirectory " + thEx);
		}
		return sSourceDirectory;
	} // end of getSourceDirectory

	/**
	 * Destination counterpart of getSourceDirectory; a returned value is never null or empty.
	 */
	private String getDestinationDirectory(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sDestinationDirectory = null;
		try {
			sDestinationDirectory = request.getDestinationDirectory();
			if (sDestinationDirectory == null
					|| sDestinationDirectory.length() == 0) {
				sDestinationDirectory = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/destination", "directory");
				if (sDestinationDirectory == null || sDestinationDirectory.length() == 0) {
					processException(":getDestinationDirectory - Default Destination Directory Name does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getDestinationDirectory " + thEx);
		}
		return sDestinationDirectory;
	} // end of getDestinationDirectory

	/**
	 * Reads the "username" attribute of the source entry when the request has no ID; used as the
	 * login name only when receiving.
	 */
	private String getSourceID(FileTransferRequest request, String sHostName,
			String sAction)
			throws FileTransferException {
		String sSourceID = null;
		try {
			sSourceID = request.getSourceID();
			if (sSourceID == null || sSourceID.length() == 0) {
				sSourceID = xmlConfig.getAttribute("section/verb/hosttype",
						"DataTransferProperties/" + sAction + "/source",
						"username");
				if (sSourceID == null || sSourceID.length() == 0) {
					processException(":getSourceID - Default Source ID does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getSourceID " + thEx);
		}
		return sSourceID;
	} // end of getSourceID

	/**
	 * Source password from the request, or the "password" attribute of the source entry; required,
	 * so an empty value from both throws.
	 */
	private String getSourcePassword(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sSourcePassword = null;
		try {
			sSourcePassword = request.getSourcePassword();
			if (sSourcePassword == null || sSourcePassword.length() == 0) {
				sSourcePassword = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/source", "password");
				if (sSourcePassword == null || sSourcePassword.length() == 0) {
					processException(":getSourcePassword - Default Source Password does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getSourcePassword " + thEx);
		}
		return sSourcePassword;
	} // end of getSourcePassword

	/**
	 * Destination login name, used only when sending; falls back to the "username" attribute of
	 * the destination entry.
	 */
	private String getDestinationID(FileTransferRequest request,
			String sHostName, String sAction)
			throws FileTransferException {
		String sDestinationID = null;
		try {
			sDestinationID = request.getDestinationID();
			if (sDestinationID == null || sDestinationID.length() == 0) {
				sDestinationID = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/destination",
						"username");
				if (sDestinationID == null || sDestinationID.length() == 0) {
					processException(":getDestinationID - Default Destination ID does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getDestinationID " + thEx);
		}
		return sDestinationID;
	} // end of getDestinationID

	/**
	 * Destination password, used only when sending; an empty value from both the request and the
	 * configuration throws.
	 */
	private String getDestinationPassword(FileTransferRequest request,
			String sHostName, String sAction) throws FileTransferException {
		String sDestinationPassword = null;
		try {
			sDestinationPassword = request.getDestinationPassword();
			if (sDestinationPassword == null
					|| sDestinationPassword.length() == 0) {
				sDestinationPassword = xmlConfig.getAttribute(
						"section/verb/hosttype", "DataTransferProperties/"
								+ sAction + "/destination", "password");
				if (sDestinationPassword == null || sDestinationPassword.length() == 0) {
					processException(":getDestinationPassword - Default Destination Password does not exist in configuration file");
				}
			}
		} catch (FileTransferException ftEx) {
			throw ftEx;
		} catch (Throwable thEx) {
			processException(":getDestinationPassword " + thEx);
		}
		return sDestinationPassword;
	} // end of getDestinationPassword

	/**
	 * Never returns normally, so callers treat it like a throw statement. Reasons begin with ":"
	 * so the message reads as class name, colon, method name, for example
	 * "com.fs.is.ftp.FileTransferProcessor:login - Could not logon to host server".
	 */
	private void processException(String sReason) throws FileTransferException {

		String sErr;
		sErr = this.getClass().getName() + sReason;
		throw new FileTransferException(sErr);

	}

} // end of FileTransferProcessor
