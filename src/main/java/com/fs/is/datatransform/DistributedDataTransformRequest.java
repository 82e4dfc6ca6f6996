/*
 * Describes a transformation spread over hosts: for each of the input, map and output files it
 * holds a name, a directory, a host and a port, all strings that default to null.
 */
package com.fs.is.datatransform;

import java.io.Serializable;

public class DistributedDataTransformRequest implements Serializable
{
    /**
     * A null input host means the file is already local and is read from directory plus name;
     * otherwise it is fetched by name from that directory on the host.
     */
    private String inputFileName          = null;
    /**
     * When no host is set, this directory is joined straight onto the name, so it should end with
     * a separator.
     */
    private String inputFileDirectory     = null;
    private String inputFileHost          = null;
    /**
     * Ports are kept as text; DDTSTester sets "21" for each file.
     */
    private String inputFileHostPort      = null;

    /**
     * The map file follows the same host rules as the input file.
     */
    private String mapFileName            = null;
    private String mapFileDirectory       = null;
    private String mapFileHost            = null;
    private String mapFileHostPort        = null;

    /**
     * The output name is also the file name inside the handler's local directory. With a null
     * output host the result stays there; otherwise it is sent to this directory on the host, and
     * the local copy is deleted after a successful send.
     */
    private String outputFileName         = null;
    private String outputFileDirectory    = null;
    private String outputFileHost         = null;
    private String outputFileHostPort     = null;

    public void setInputFileName(String inputFileName)
    {
	this.inputFileName = inputFileName;
    }

    public String getInputFileName()
    {
	return inputFileName;
    }

    public void setInputFileDirectory(String inputFileDirectory)
    {
	this.inputFileDirectory = inputFileDirectory;
    }

    public String getInputFileDirectory()
    {
	return inputFileDirectory;
    }

    public void setInputFileHost(String inputFileHost)
    {
	this.inputFileHost = inputFileHost;
    }

    public String getInputFileHost()
    {
	return inputFileHost;
    }

    public void setInputFileHostPort(String inputFileHostPort)
    {
	this.inputFileHostPort = inputFileHostPort;
    }

    public String getInputFileHostPort()
    {
	return inputFileHostPort;
    }

    public void setMapFileName(String mapFileName)
    {
	this.mapFileName = mapFileName;
    }

    public String getMapFileName()
    {
	return mapFileName;
    }

    public void setMapFileDirectory(String mapFileDirectory)
    {
	this.mapFileDirectory = mapFileDirectory;
    }

    public String getMapFileDirectory()
    {
	return mapFileDirectory;
    }

    public void setMapFileHost(String mapFileHost)
    {
	this.mapFileHost = mapFileHost;
    }

    public String getMapFileHost()
    {
	return mapFileHost;
    }

    public void setMapFileHostPort(String mapFileHostPort)
    {
	this.mapFileHostPort = mapFileHostPort;
    }

    public String getMapFileHostPort()
    {
	return mapFileHostPort;
    }

    public void setOutputFileName(String outputFileName)
    {
	this.outputFileName = outputFileName;
    }

    public String getOutputFileName()
    {
	return outputFileName;
    }

    public void setOutputFileDirectory(String outputFileDirectory)
    {
	this.outputFileDirectory = outputFileDirectory;
    }

    public String getOutputFileDirectory()
    {
	return outputFileDirectory;
    }

    public void setOutputFileHost(String outputFileHost)
    {
	this.outputFileHost = outputFileHost;
    }

    public String getOutputFileHost()
    {
	return outputFileHost;
    }

    public void setOutputFileHostPort(String outputFileHostPort)
    {
	this.outputFileHostPort = outputFileHostPort;
    }

    public String getOutputFileHostPort()
    {
	return outputFileHostPort;
    }
}
