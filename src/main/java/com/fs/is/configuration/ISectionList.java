/*
 * An indexed list of sections, read by count and zero-based position.
 */
package com.fs.is.configuration;

public interface ISectionList
{

  public int getLength();

  public ISection item(int index);

}
