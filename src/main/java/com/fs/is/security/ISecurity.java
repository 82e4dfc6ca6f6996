/*
 * Contract that turns an input object into a user's SecurityToken.
 */
package com.fs.is.security;

public interface ISecurity
{

  public SecurityToken getAttributes (Object in)throws Exception;

}
