package com.fs.is.Logging;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class Logger
{
	/**
	 * The format of all loggers: short date and long time, in the default time zone. Each logger
	 * formats with its own copy, since a DateFormat is not safe for use by several threads.
	 */
	private static DateFormat m_dateFormat = null;

    static
    {
        m_dateFormat = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.LONG);
        m_dateFormat.setTimeZone(
			TimeZone.getTimeZone(TimeZone.getDefault().getID()));
    }

    /**
     * The timestamp is fixed when the instance is created, so every line from one instance shows
     * the same time.
     */
    private String dateTime = ((DateFormat) m_dateFormat.clone()).format(new Date());

    /**
    * Constructs a Logger
    */
    public Logger()
    {
    }

    public abstract void log(String appId, String message);

    public String getDate()
    {
        return dateTime;
    }
}
