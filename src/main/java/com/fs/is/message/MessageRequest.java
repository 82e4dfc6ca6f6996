package com.fs.is.message;

import com.fs.is.cmd.Request;

/**
 * Asks the Message service for a message of a topic; the service answers with the request it
 * filled with the message's content.
 */
public class MessageRequest extends Request
{
	private String topic = null;
	private Object message = null;

	public MessageRequest()
	{
	}

	public String getTopic()
	{
		return topic;
	}

	public void setTopic( String topic )
	{
		this.topic = topic;
	}

	public Object getMessage()
	{
		return message;
	}

	public void setMessage( Object message )
	{
		this.message = message;
	}

	public String toString()
	{
		return "topic=" + topic + " message=" + message;
	}
}
