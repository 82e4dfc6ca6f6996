/*
 * Result of a whole transformation: its output file name, which the post-transform stage can
 * replace.
 */
package com.fs.is.datatransform;

import java.io.Serializable;

public class DataTransformResponse implements Serializable
{
    private String outputFileName = null;

    public void setOutputFileName(String outputFileName)
    {
	this.outputFileName = outputFileName;
    }

    public String getOutputFileName()
    {
	return outputFileName;
    }
}
