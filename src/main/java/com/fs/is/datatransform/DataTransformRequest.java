/*
 * Request for a whole transformation: the named transformation, the input, map and output file
 * names, and separate optional payloads for the pre and post stages, each gated by its own flag.
 */
package com.fs.is.datatransform;

import java.io.Serializable;

public class DataTransformRequest implements Serializable
{
    private String transformName    = null;
    /**
     * DataTransformHandler overwrites this with the pre-transform module's output before the main
     * transform runs.
     */
    private String inputFileName    = null;
    private String mapFileName      = null;
    /**
     * DistributedDataTransformHandler fills this with the full local path, which is the local
     * directory joined to the requested name.
     */
    private String outputFileName   = null;
    /**
     * Both flags default to false; while a flag is false, DataTransformHandler does not forward
     * the matching payload to its module.
     */
    private boolean isPreTransformData;
    private boolean isPostTransformData;
    private Serializable preTransformData;
    private Serializable postTransformData;

    public void setTransformationName(String transformName)
    {
	this.transformName = transformName;
    }

    public String getTransformationName()
    {
	return transformName;
    }

    public void setInputFileName(String inputFileName)
    {
	this.inputFileName = inputFileName;
    }

    public String getInputFileName()
    {
	return inputFileName;
    }

    public void setMapFileName(String mapFileName)
    {
	this.mapFileName = mapFileName;
    }

    public String getMapFileName()
    {
	return mapFileName;
    }

    public void setOutputFileName(String outputFileName)
    {
	this.outputFileName = outputFileName;
    }

    public String getOutputFileName()
    {
	return outputFileName;
    }

    public boolean isPreTransformData()
    {
	return isPreTransformData;
    }

    public boolean isPostTransformData()
    {
	return isPostTransformData;
    }

    public void setIsPreTransformData(boolean value)
    {
	isPreTransformData = value;
    }

    public void setIsPostTransformData(boolean value)
    {
	isPostTransformData = value;
    }

    public Serializable getPreTransformData()
    {
	return preTransformData;
    }

    public Serializable getPostTransformData()
    {
	return postTransformData;
    }

    public void setPreTransformData(Serializable value)
    {
	preTransformData = value;
    }

    public void setPostTransformData(Serializable value)
    {
	postTransformData = value;
    }


}
