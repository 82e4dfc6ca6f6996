/*
 * Holds the single Zip5 value for a city and state lookup; it starts as an empty string.
 */
package com.fs.is.address;

import com.fs.is.cmd.Request;

public class CityStateLookupRequest extends Request
{
    private String sZip5 = "";

    public void setZip5( String inZip5)
    {
        sZip5 = inZip5;
    }

    public String getZip5()
    {
        return sZip5;
    }
}
