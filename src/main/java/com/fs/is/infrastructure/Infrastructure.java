package com.fs.is.infrastructure;

/**
*  constant string labels used in Infrastructure interface
*/

public class Infrastructure
{
	// Infrastructure 
	public static final String xml = "infrastructure.xml"; 
	public static final String audit = "audit.xml"; 
    
	// NodeLabels
	public static final String configfile = "configfile"; 
}
