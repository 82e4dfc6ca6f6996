package com.fs.is.message;

import com.fs.is.xml.IXMLSerializable;

import java.io.Serializable;

/**
 * A message that travels as XML text. toXML names the class of the message after instantiate=,
 * ended by a space, in a processing instruction; the reader (JMSProcessor.textMessageToXML)
 * creates that class and hands it the text with fromXML, so the message comes back as its own
 * class. Subclasses add their content to both.
 */
public class Message implements IXMLSerializable, Serializable
{
	public String toXML()
	{
		return "<?xml version=\"1.0\"?><?message instantiate=" + getClass().getName() + " ?><message/>";
	}

	public void fromXML( String xml )
	{
		// the base message has no content of its own
	}
}
