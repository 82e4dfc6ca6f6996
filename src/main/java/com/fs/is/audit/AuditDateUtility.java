/*
 * Formats the current time in the default time zone as month/day/year:hour:minute:second and
 * parses strings of that shape into a Date, turning a parse failure into AuditException.
 */
package com.fs.is.audit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for dealing with the dates in the audit component.  
 * Allows consistent format and creation of dates throughout the application.
 */
public class AuditDateUtility  {

    public AuditDateUtility(){
    }
    
    public String getDateTimeFormatWithSlashes(){
		Calendar rightNow = Calendar.getInstance();
		int month = rightNow.get(Calendar.MONTH);
		// Calendar months start at 0, so January becomes 1.
		month++;
		int day = rightNow.get(Calendar.DATE);
		int year = rightNow.get(Calendar.YEAR);
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minute = rightNow.get(Calendar.MINUTE);
		int second = rightNow.get(Calendar.SECOND);
		
		// Fields are not zero-padded: month 3, day 5, hour 9, minute 7 and second 3 give
		// 3/5/year:9:7:3.
		String nowstr = month + "/" + day
						+ "/" + year + ":" + hour
						+ ":" + minute + ":"
						+ second;                          
						
		return nowstr;				
	}
	
	public Date getDateTimeFromStringFormattedWithSlashes(String dateStr) throws AuditException{
		Date date = null;
		// When parsing, SimpleDateFormat accepts numeric fields of any digit count, so unpadded
		// strings from the method above also parse.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy:HH:mm:ss");

		try{
			date = sdf.parse(dateStr);
		}catch(ParseException pe){
			throw new AuditException( "Can not parse date :: " + dateStr + " Exception is : " + pe );
		}
		return date;
	}
}
