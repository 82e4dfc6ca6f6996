package com.fs.is.cmd;

import java.io.ObjectInputFilter;

/**
 * The classes a Command read from a stream or message may carry: the project's requests and
 * responses, the JDK's basic value, collection and exception classes, arrays of these, and the
 * JMS ObjectMessage handed to JMSCmdServlet. Any other class is rejected.
 */
public final class CommandFilter
{
	public static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
		"com.fs.is.**;java.lang.*;java.util.**;java.math.*;java.sql.*;java.time.*;java.io.*;"
		+ "javax.jms.*;java.lang.reflect.Proxy;jdk.proxy*;weblogic.jms.**;!*" );

	private CommandFilter()
	{
	}
}
