/*
 * String map of address fields for a validation request; the public constants name the keys that
 * generateXML reads.
 */
package com.fs.is.address;

import com.fs.is.cmd.Request;

import java.util.HashMap;
import java.util.Map;

public class AddressValidationRequest extends Request
{
    public final String FirmName   = "FirmName";
    public final String Address1   = "Address1";
    public final String Address2   = "Address2";
    public final String City       = "City";
    public final String State      = "State";
    public final String Zip5       = "Zip5";
    public final String Zip4       = "Zip4";    

    private Map map = new HashMap();

    public void put( String name, String value)
    {
        // The value is copied with new String, so it must not be null.
        map.put( name, new String( value));
    }

    public String get( String  name)
    {
        return (String) map.get( name);
    }
       
}
