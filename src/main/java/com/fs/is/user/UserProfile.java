/*
 * Abstract base that profile classes created by reflection must extend, so each can be initialized
 * from a request.
 */
package com.fs.is.user;

public abstract class UserProfile {
    public abstract void initialize(Object request) 
        throws Exception;
}
