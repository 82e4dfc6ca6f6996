/*
 * Tests whether a DayTime falls inside or outside a window with an optional begin and end. A
 * missing bound leaves that side open. With neither bound set, every time passes in both modes.
 */
package com.fs.is.notification;

import java.io.Serializable;

public class EnvelopeRule implements Serializable
{
    public EnvelopeRule ()
    {
    }

    public EnvelopeRule(DayTime begin, DayTime end)
    {
        setBegin(begin);
        setEnd(end);
    }

    public EnvelopeRule(DayTime begin, DayTime end, int nIndicator)
    {
        setBegin(begin);
        setEnd(end);
        setIndicator(nIndicator);
    }

    public void setBegin(DayTime dtBegin)
    {
        begin = dtBegin;
    }

    public void setEnd(DayTime dtEnd)
    {
        end = dtEnd;
    }

    public void setIndicator(int indicator)
    {
        // Only 0 (WITHIN) and 1 (WITHOUT) are kept; any other value becomes WITHOUT.
        nIndicator = (indicator > -1 && indicator < 2 ? indicator : WITHOUT);
    }

    public void setWithin()
    {
        setIndicator(WITHIN);
    }

    public void setWithout()
    {
        setIndicator(WITHOUT);
    }

    public boolean okay(DayTime dt)
    {
        return (nIndicator == WITHOUT ? isWithout(dt) : isWithin(dt));
    }

    /**
     * True when dt is at or before begin, or at or after end. Because the DayTime comparisons
     * include equality, a dt equal to a bound passes here and in isWithin alike.
     */
    private boolean isWithout(DayTime dt)
    {
        boolean b = false;

        if (begin != null)
        {
            if (end != null)
            {
                b = (begin.after(dt) || end.before(dt));
            }
            else
            {
                b = begin.after(dt);
            }
        }
        else
        {
            if (end != null)
            {
                b = end.before(dt);
            }
            else
            {
                b = true;
            }
        }

        return (b);
    }

    /**
     * True when dt is at or after begin and at or before end. For example, with begin hour 9 and
     * end hour 17, a dt at hour 12 passes both tests.
     */
    private boolean isWithin(DayTime dt)
    {
        boolean b = false;

        if (begin != null)
        {
            if (end != null)
            {
                b = (begin.before(dt) && end.after(dt));
            }
            else
            {
                b = begin.before(dt);
            }
        }
        else
        {
            if (end != null)
            {
                b = end.after(dt);
            }
            else
            {
                b = true;
            }
        }

        return (b);
    }

    private DayTime begin = null;
    private DayTime end = null;
    private int nIndicator = WITHOUT;

    public static final int WITHIN = 0;
    public static final int WITHOUT = 1;
}
