/*
 * Pairs a threshold count with a frequency count and tests a given TimeCount against each using
 * TimeCount.before.
 */
package com.fs.is.notification;

import java.io.Serializable;

public class FrequencyRule implements Serializable
{


    public FrequencyRule ()
    {
    }

    public FrequencyRule(TimeCount tcThreshhold, TimeCount tcFrequency)
    {
        setThreshhold(tcThreshhold);
        setFrequency(tcFrequency);
    }

    public void setThreshhold(TimeCount tcThreshhold)
    {
        this.tcThreshhold = tcThreshhold;
    }

    public void setFrequency(TimeCount tcFrequency)
    {
        this.tcFrequency = tcFrequency;
    }

    public TimeCount getThreshhold()
    {
        return (tcThreshhold);
    }

    public TimeCount getFrequency()
    {
        return (tcFrequency);
    }

    /**
     * Both counts must be set before either isBeyond method runs, since each calls a method on its
     * field.
     */
    public boolean isBeyondThreshhold(TimeCount tc)
    {
        return (tcThreshhold.before(tc));
    }

    public boolean isBeyondFrequency(TimeCount tc)
    {
        return (tcFrequency.before(tc));
    }

    private TimeCount tcThreshhold = null;
    private TimeCount tcFrequency = null;
}
