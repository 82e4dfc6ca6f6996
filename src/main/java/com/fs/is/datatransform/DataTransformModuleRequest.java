/*
 * Request handed to a pre- or post-transform module: the transformation name, the file the module
 * should read, and an optional serializable payload whose presence is marked by isTransformData.
 */
package com.fs.is.datatransform;

import java.io.Serializable;

public class DataTransformModuleRequest implements Serializable
{
    private String transformName = null;
    private String inputFileName  = null;
    /**
     * Defaults to false; DataTransformHandler sets it together with transformData.
     */
    private boolean isTransformData;
    private Serializable transformData;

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

    public boolean isTransformData()
    {
	return isTransformData;
    }

    public void setIsTransformData(boolean value)
    {
	isTransformData = value;
    }

    public Serializable getTransformData()
    {
	return transformData;
    }

    public void setTransformData(Serializable value)
    {
	transformData = value;
    }
}
