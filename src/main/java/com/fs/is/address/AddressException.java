/*
 * Error type for the address services; each constructor passes its argument straight to
 * BaseException.
 */
package com.fs.is.address;

import com.fs.is.Exceptions.BaseException;

public class AddressException extends BaseException 
{
    public AddressException() {
        super();
    }
        
    public AddressException(Exception ex) {
        super(ex);
    }
        
    public AddressException(String s) {
        super(s);
    }
}
