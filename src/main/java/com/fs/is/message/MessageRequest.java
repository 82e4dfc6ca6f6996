package com.fs.is.message;

import com.fs.is.cmd.Request;

/**
 * Asks the Message service for a message of a topic; the service answers with the request it
 * filled.
 */
public class MessageRequest extends Request
{
	private String topic = null;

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
}
