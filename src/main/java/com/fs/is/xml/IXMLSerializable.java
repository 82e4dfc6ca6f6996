package com.fs.is.xml;

/**
 * An object that is rebuilt from its XML text, as JMSProcessor does with the reply it receives.
 */
public interface IXMLSerializable
{
	public void fromXML( String xml );
}
