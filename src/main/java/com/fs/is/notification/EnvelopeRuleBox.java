package com.fs.is.notification;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Accepts a DayTime only when every rule it holds accepts it. The check stops at the first
 * rejection, and an empty box accepts everything. Null rules passed to add are dropped.
 */
public class EnvelopeRuleBox implements Serializable
{


    public void add(EnvelopeRule er)
    {
        if (er != null)
        {
            vct.addElement(er);
        }
    }


    public boolean okay(DayTime dt)
    {
        EnvelopeRule er = null;
        Enumeration elements = vct.elements();
        boolean b = true;

        while (elements.hasMoreElements())
        {
            er = (EnvelopeRule) elements.nextElement();
            b = er.okay(dt);

            if (!b)
            {
                break;
            }
        }

        return (b);
    }


    private Vector vct = new Vector(5, 1);
}
