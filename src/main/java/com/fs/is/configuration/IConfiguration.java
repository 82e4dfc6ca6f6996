/*
 * Queries a configuration by scope and pattern, returning every matching section, one attribute of
 * a section, or all its attributes as Properties.
 */
package com.fs.is.configuration;

import java.util.Properties;

public interface IConfiguration
{

  public ISectionList getSectionList(String scope, String pattern) throws ConfigException;

  public String getAttribute(String scope, String pattern, String key) throws ConfigException;

  public Properties getProperties(String sScope, String sPattern) throws ConfigException;
}
