/*
 * Carries out a transformation across hosts. It fetches the input and map files into a local
 * working directory, asks the DataTransform service to write the output there, sends the output on
 * to its destination host and removes the local copies. The local directory and host come from the
 * DistributedDataTransform section of infrastructure.xml, loaded into mProps at the start of
 * processCommand. getFile, createOutputFile, sendFile and the cleanup all read mProps, so it must
 * be loaded first. Remote transfers are further ServiceClient commands with target
 * DataTransferProperties and a verb built from the host name, and every file name is checked with
 * isInsideDirectory before use.
 */
package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ftp.FileTransferRequest;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class DistributedDataTransformHandler implements IService
{
    /**
     * Holds localdirectory, localhost and localport; replaced on each processCommand call.
     */
    private Properties mProps;

    public void DistributedDataTransformHandler()
    {
	
    }

    public Command processCommand(Command command) throws Throwable
    {
	DistributedDataTransformRequest req = (DistributedDataTransformRequest)command.getRequest();
	//Retrieve the infrastructure config
	mProps = getDefaultProperties("infrastructure.xml");

	//Get the input file 
	String inputFileName = getInputFile(req);
	// A missing input is only logged here; the null name later skips the transform and sets a
	// TransformException.
	if (inputFileName==null)
	    System.out.println("Could not get input file");
	//Get the mapfile
	String mapFileName = getMapFile(req);
	if (mapFileName==null)
	    System.out.println("Could not get map file");

	//Send the transform request, if both files are there
	String outputFileName = (inputFileName==null || mapFileName==null) ? null : createOutputFile(req,inputFileName,mapFileName);
	// Transform and send failures are recorded on the command as a TransformException rather than
	// thrown, so callers must check getException.
	if ( outputFileName != null)
	{
	    //Finally transfer the file
	    if (!sendOutputFile(req,outputFileName))
		command.setException(new TransformException("Could not send " + outputFileName + " to " + req.getOutputFileHost()));
	}
	else
	    command.setException(new TransformException("Could not transform " + inputFileName + " with " + mapFileName + " into " + req.getOutputFileName()));

	//Delete the fetched copies and the sent output only, never the caller's own files
	deleteFiles(req.getInputFileHost()==null ? null : inputFileName, req.getMapFileHost()==null ? null : mapFileName,
		    (req.getOutputFileHost()==null || command.getException()!=null) ? null : (String)mProps.get("localdirectory")+outputFileName);
	return command;
    }

    /**
     * Deletes each file whose name is non-null; a delete that throws is logged and the remaining
     * deletes still run.
     */
    private void deleteFiles(String inputFile,String mapFile,String outputFile)
    {
	//A null name is a file to keep
	if (inputFile != null)
	{
	    System.out.println("Deleting " + inputFile);
	    try
	    {
		File f = new File(inputFile);
		f.delete();
	    }
	    catch (Throwable t)
	    {
		System.out.println("Failed Deleting " + inputFile + " due to " + t);
	    }
	}
	if (mapFile != null)
	{
	    System.out.println("Deleting " + mapFile);
	    try
	    {
		File f1 = new File(mapFile);
		f1.delete();
	    }
	    catch (Throwable t)
	    {
		System.out.println("Failed Deleting " + mapFile + " due to " + t);
	    }
	}
	if (outputFile != null)
	{
	    System.out.println("Deleting " + outputFile);
	    try
	    {
		File f2 = new File(outputFile);
		f2.delete();
	    }
	    catch (Throwable t)
	    {
		System.out.println("Failed Deleting " + outputFile + " due to " + t);
	    }
	}
    }

    /**
     * With an input host, the file is fetched into the local directory. Without one, the file is
     * used in place as directory plus name, but only if that path stays inside the directory;
     * otherwise the result is null.
     */
    private String getInputFile(DistributedDataTransformRequest req) throws Throwable 
    {
	String inputHost = req.getInputFileHost();
	if (inputHost!=null)
	{
	    return getFile(req.getInputFileName(),req.getInputFileDirectory(),req.getInputFileHost(),req.getInputFileHostPort());
	}
	else if (isInsideDirectory(req.getInputFileDirectory(), req.getInputFileName()))
	    return req.getInputFileDirectory()+req.getInputFileName();
	System.out.println("File name " + req.getInputFileName() + " does not resolve inside " + req.getInputFileDirectory());
	return null;
    }

    /**
     * Same rules as getInputFile, applied to the map file's name, directory and host.
     */
    private String getMapFile(DistributedDataTransformRequest req) throws Throwable 
    {
	String mapHost = req.getMapFileHost();
	if (mapHost!=null)
	{
	    return getFile(req.getMapFileName(),req.getMapFileDirectory(),req.getMapFileHost(),req.getMapFileHostPort());
	}
	else if (isInsideDirectory(req.getMapFileDirectory(), req.getMapFileName()))
	    return req.getMapFileDirectory()+req.getMapFileName();
	System.out.println("File name " + req.getMapFileName() + " does not resolve inside " + req.getMapFileDirectory());
	return null;
    }
    
    private String getFile(String fileName,String fileDirectory,String host,String port) throws Throwable
    {
	FileTransferRequest receiverequest = new com.fs.is.ftp.FileTransferRequest();
	receiverequest.setSourceFileName(fileName);
	receiverequest.setSourceDirectory(fileDirectory);
	receiverequest.setSourceHost(host);
	receiverequest.setFileTransferToReceive();
	receiverequest.setFileTransferTypeToBinary();
	
	// The fetched copy keeps its remote name, so a name such as "../x" that would land outside
	// localdirectory is refused before any transfer.
	String localFileName = fileName;
	String localDirectory = (String)mProps.get("localdirectory");
	String localHost      = (String)mProps.get("localhost");
	String localPort      = (String)mProps.get("localport");

	if (!isInsideDirectory(localDirectory, localFileName))
	{
	    System.out.println("File name " + localFileName + " does not resolve inside " + localDirectory);
	    return null;
	}

	receiverequest.setDestinationFileName(localFileName);
	receiverequest.setDestinationDirectory(localDirectory);
	receiverequest.setDestinationHost(localHost);
	
	Command receivecmd = new Command();
	receivecmd.setTarget("DataTransferProperties");
	// The verb is built from the host: host "hostA" gives "ddts_hostA_GET", which selects the
	// transfer settings for that host.
	receivecmd.setVerb("ddts_"+host+"_GET");
	receivecmd.setConfig("infrastructure.xml");
	receivecmd.setRequest(receiverequest);

	try
	{
	    ServiceClient serviceClient = new ServiceClient();
	    System.out.println("Going to get " + fileDirectory+fileName + " from " + host + " into " + localDirectory+localFileName + " in " + localHost);
	    receivecmd = serviceClient.processCommand(receivecmd);
	    System.out.println("Result is " + receivecmd.getResponse());
	}
	catch(Throwable t)
	{
	    // A failed transfer returns null, which the caller treats as a missing file.
	    System.out.println("FTP Exception " + t);
	    return null;
	}
	// Returns the local path as directory plus name, so localdirectory needs a trailing separator:
	// "/work/" and "in.dat" give "/work/in.dat".
	return localDirectory+localFileName;
    }

    /**
     * Returns the bare output name rather than the local path, because sendFile adds
     * localdirectory itself. Null means the name escaped the directory or the transform call
     * threw.
     */
    private String createOutputFile(DistributedDataTransformRequest req,String inputFileName,String mapFileName)
    {
	String localDirectory = (String)mProps.get("localdirectory");
	String outputfilename = localDirectory + req.getOutputFileName();

	//Send the filetransform request
	try
	{
	    if (!isInsideDirectory(localDirectory, req.getOutputFileName()))
	    {
		System.out.println("File name " + req.getOutputFileName() + " does not resolve inside " + localDirectory);
		return null;
	    }

	    Command cmd = new Command();	
	    cmd.setConfig("infrastructure.xml");
	    cmd.setTarget("DataTransform");
	    cmd.setVerb("DDTS");

	    DataTransformRequest request = new DataTransformRequest();
	    request.setInputFileName(inputFileName);
	    // The DataTransform service is given the full local path, localdirectory plus the
	    // requested name.
	    request.setOutputFileName(outputfilename);
	    request.setMapFileName(mapFileName);

	    cmd.setRequest(request);
	
	    ServiceClient serviceClient = new ServiceClient();
	    cmd = serviceClient.processCommand(cmd);
	    DataTransformResponse dtr = (DataTransformResponse)cmd.getResponse();
	    System.out.println("The output file is " + dtr.getOutputFileName());
	}
	catch(Exception e)
	{
	    System.out.println("Exception raised : " + e);
	    return null;
	}
	catch(Throwable t)
	{
	    System.out.println("Exception raised : " + t);
	    return null;
	}

	return req.getOutputFileName();
    }

    /**
     * With no output host, the result stays in the local directory and counts as sent.
     */
    private boolean sendOutputFile(DistributedDataTransformRequest req,String outputFileName)
    {
	String outputHost = req.getOutputFileHost();
	if (outputHost!=null)
	{
	    return sendFile(outputFileName,req.getOutputFileName(),req.getOutputFileDirectory(),req.getOutputFileHost(),req.getOutputFileHostPort());
	}
	return true;
    }

    private boolean sendFile(String outputFileName,String destinationOutputFileName,
			  String destinationOutputFileDirectory,String destinationHost,String destinationPort)
    {
	String localDirectory = (String)mProps.get("localdirectory");
	String localHost      = (String)mProps.get("localhost");
	String localPort      = (String)mProps.get("localport");

	FileTransferRequest sendRequest = new com.fs.is.ftp.FileTransferRequest();
	sendRequest.setSourceFileName(outputFileName);
	sendRequest.setSourceDirectory(localDirectory);
	sendRequest.setSourceHost(localHost);
	sendRequest.setFileTransferToSend();
	sendRequest.setFileTransferTypeToBinary();
	sendRequest.setDestinationFileName(destinationOutputFileName);
	sendRequest.setDestinationDirectory(destinationOutputFileDirectory);
	sendRequest.setDestinationHost(destinationHost);
	
	Command sendcmd = new Command();
	sendcmd.setTarget("DataTransferProperties");
	// Same host-based verb scheme as getFile, ending in _SEND.
	sendcmd.setVerb("ddts_"+destinationHost+"_SEND");
	sendcmd.setConfig("infrastructure.xml");
	sendcmd.setRequest(sendRequest);

	try
	{
	    ServiceClient serviceClient = new ServiceClient();
	    System.out.println("Going to send " + localDirectory+outputFileName + " from " + localHost + " into " + 
			       destinationOutputFileDirectory+destinationOutputFileName + " in " + destinationHost);
	    sendcmd = serviceClient.processCommand(sendcmd);
	    System.out.println("Result is " + sendcmd.getResponse());
	}
	catch(Throwable t)
	{
	    System.out.println("FTP Exception " + t);
	    return false;
	}
	return true;
    }

    /**
     * Checks that directory plus fileName, after canonical resolution of "." and ".." parts, stays
     * under the directory: "/work/" with "a.dat" gives base /work and target /work/a.dat, which is
     * true, while "/work/" with "../etc/x" gives /etc/x, which is false. Paths are compared
     * element by element, so /workx is not inside /work. A null name is never inside, and a null
     * or empty directory means the current directory.
     */
    private static boolean isInsideDirectory(String directory, String fileName) throws IOException
    {
	if (fileName == null) return false;
	String dir = (directory == null) ? "" : directory;
	File base = new File(dir.length() == 0 ? "." : dir).getCanonicalFile();
	// For "/work/in" the base becomes /work, since the name is appended straight onto the text, as
	// in /work/infile.
	if (dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith(File.separator) && base.getParentFile() != null)
	    base = base.getParentFile();
	File target = new File(dir + fileName).getCanonicalFile();
	return target.toPath().startsWith(base.toPath());
    }

    private Properties getDefaultProperties(String inConfig) throws ConfigException
    {
	IConfiguration xmlConfig = null;
	Properties     props     = null;
	try
	{
	    xmlConfig = ConfigurationFactory.getConfiguration(inConfig);
	    // Any failure to load the section is rethrown as a ConfigException naming the config file.
	    props = xmlConfig.getProperties("section","DistributedDataTransform");
	    return props;
	}
	catch (Exception ex)
	{
	    throw new ConfigException(this.getClass().getName() + ":setConfigFactory error getting section " +
				      "DistributedDataTransform from config file " + inConfig);
	}
    }
}
