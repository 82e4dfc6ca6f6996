package com.fs.is.configuration;

import com.fs.is.Exceptions.BaseException;

public class ConfigException extends BaseException
{
    /**
     * Constructor ConfigException
     *
     */
    public ConfigException()
    {
    }

    /**
     * Constructor ConfigException
     *
     * @param e - Exception
     *
     */
    public ConfigException(Exception e)
    {
	   // Keeps only the text of e, its toString; a null e gives "null".
	   super("" + e);
    }

    /**
     * Constructor ConfigException
     *
     * @param s	- String message
     *
     */
    public ConfigException(String s )
    {
	   super(s);
    }
}
