/*
 * One configuration section, whose attributes are read one key at a time.
 */
package com.fs.is.configuration;

public interface ISection
{

  public String getAttribute(String key);

}
