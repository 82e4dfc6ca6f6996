/*
 * Holds the parsed city and state reply as a string map; the public constants name its keys.
 */
package com.fs.is.address;

import com.fs.is.cmd.Request;

import java.util.HashMap;
import java.util.Map;

public class CityStateLookupResponse extends Request 
{
    public final String City           = "City";
    public final String State          = "State";
    public final String Zip5           = "Zip5";
    public final String Number         = "Number";
    public final String Source         = "Source";
    public final String Description    = "Description";
    public final String HelpFile       = "HelpFile";
    public final String HelpContext    = "HelpContext";
    
    private Map map = new HashMap();

    public void put( String name, String value)
    {
        // Stores a copy of value, which must not be null.
        map.put( name, new String( value));
    }

    public String get( String  name)
    {
        return (String) map.get( name);
    }
    
    /**
     * Uses the caller's map itself rather than a copy, so later calls to put change that map.
     */
    public void setMap( Map inMap)
    {
        map = inMap;
    }            
}
