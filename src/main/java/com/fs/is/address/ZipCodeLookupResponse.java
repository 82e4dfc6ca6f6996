/*
 * Holds the parsed ZIP lookup reply as a string map. The constants name the address and ZIP keys
 * and the error-detail keys.
 */
package com.fs.is.address;

import com.fs.is.cmd.Request;

import java.util.HashMap;
import java.util.Map;

public class ZipCodeLookupResponse extends Request 
{
    public final String FirmName        = "FirmName";
    public final String Address1        = "Address1";
    public final String Address2        = "Address2";
    public final String City            = "City";
    public final String State           = "State";
    public final String Zip5            = "Zip5";
    public final String Zip4            = "Zip4";    
    
    public final String Number          = "Number";
    public final String Source          = "Source";
    public final String Description     = "Description";
    public final String HelpFile        = "HelpFile";
    public final String HelpContext     = "HelpContext";
    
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
     * Keeps the caller's map itself, not a copy, so any later call to put writes into it.
     */
    public void setMap( Map inMap)
    {
        map = inMap;
    }                
}
