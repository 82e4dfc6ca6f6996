package com.fs.is.user.exceptions;

import com.fs.is.Exceptions.BaseException;

/**
* User Profile Exception
*
*/
public class UserProfileException extends BaseException {
    /**
    * Constructor for UserProfileException.
    */
    public UserProfileException() {
        super();
    }

    /**
    * Constructor for UserProfileException
    * @param Ex
    */
    public UserProfileException(Exception Ex) {
        // Only the wrapped exception's toString text is kept. The original is not chained as a
        // cause.
        super("" + Ex);
    }

    /**
    * Constructor for UserProfileException
    * @param sMsg
    */
    public UserProfileException(String sMsg) {
        super(sMsg);
    }
}
