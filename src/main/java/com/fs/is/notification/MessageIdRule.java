/*
 * Ties a message id to a threshold count and to a day-and-time window kept in its own
 * EnvelopeRule. The window starts in WITHOUT mode with no bounds, so it accepts every time until
 * bounds or a mode are set.
 */
package com.fs.is.notification;

import java.io.Serializable;

public class MessageIdRule implements Serializable
{
    public MessageIdRule ()
    {
    }

    public void setThreshhold(TimeCount tcThreshhold)
    {
        this.tcThreshhold = tcThreshhold;
    }

    public void setMessageId(String sMessageId)
    {
        this.sMessageId = sMessageId;
    }

    /**
     * The threshold must be set first, since this calls before on it.
     */
    public boolean isBeyondThreshhold(TimeCount tc)
    {
        return (tcThreshhold.before(tc));
    }

    public TimeCount getThreshhold()
    {
        return (tcThreshhold);
    }

    public String getMessageId()
    {
        return (sMessageId);
    }

    public void setBegin(DayTime begin)
    {
        er.setBegin(begin);
    }

    public void setEnd(DayTime end)
    {
        er.setEnd(end);
    }

    public void setIndicator(int indicator)
    {
        er.setIndicator(indicator);
    }

    public void setWithin()
    {
        er.setIndicator(EnvelopeRule.WITHIN);
    }

    public void setWithout()
    {
        er.setIndicator(EnvelopeRule.WITHOUT);
    }

    public boolean okay(DayTime dt)
    {
        return (er.okay(dt));
    }

    private TimeCount tcThreshhold = null;
    private String sMessageId = null;
    private EnvelopeRule er = new EnvelopeRule();
}
