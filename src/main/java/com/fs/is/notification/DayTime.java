/*
 * Stores a point in the week as four fields: day of week, hour, minute and second. A value of -1
 * marks a field as unset. The fields are filled either from epoch milliseconds, through a
 * GregorianCalendar in the default time zone, or from a string whose tokens fill the fields in
 * order. before and after compare two instances field by field, starting with the day. Any field
 * unset on either side is skipped, and a tie passes both tests.
 */
package com.fs.is.notification;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class DayTime implements Serializable
{
    public DayTime ()
    {
    }


    // parses "day hour minute second", separated by ':' or by spaces
    public DayTime (String sDTValue)
    {
        set(sDTValue);
    }


    public DayTime (long lTimeValue)
    {
        set(lTimeValue);
    }


    public void set()
    {
        set(System.currentTimeMillis());
    }


    /**
     * Sets every field back to -1. set(String) calls this first, so any field the string leaves
     * out stays unset.
     */
    public void reset()
    {
        lTime = 0L;

        for (int n = 0; n < nn.length; n++)
        {
            nn[n] = -1;
        }
    }


    public void set(long lTimeValue)
    {
        // Only this overload keeps the raw milliseconds. The string parse zeroes lTime through
        // reset, and the field setters leave it unchanged.
        lTime = lTimeValue;
        Date dTime = new Date(lTime);
        GregorianCalendar gcTime = new GregorianCalendar();
        gcTime.setTime(dTime);

        // Calendar numbers Sunday as 1, so subtracting one gives Sunday 0 through Saturday 6. That
        // matches the 0 to 6 range set(int,int) accepts for DAY.
        nn[DAY] = gcTime.get(Calendar.DAY_OF_WEEK) - 1;
        nn[HOUR] = gcTime.get(Calendar.HOUR_OF_DAY);
        nn[MINUTE] = gcTime.get(Calendar.MINUTE);
        nn[SECOND] = gcTime.get(Calendar.SECOND);
    }


    public void set(String sDTValue)
    {
        int nCount = 0;
        int n = -1;
        StringTokenizer st;

        reset();

        if (sDTValue == null || "".equals(sDTValue))
        {
            return;
        }

        // The colon is the separator only when it appears after the first character; otherwise
        // spaces split the string. So ":9" is a single token that fails to parse and leaves DAY
        // unset.
        st = new StringTokenizer(sDTValue, sDTValue.indexOf(":") > 0 ? ":" : " ");

        while (st.hasMoreTokens())
        {
            try
            {
                // A token that is not an integer becomes -1, which set(int,int) stores as unset
                // instead of rejecting.
                n = Integer.parseInt(st.nextToken());
            }
            catch (Exception e)
            {
                n = -1;
            }

            // The token's position picks the field: DAY, HOUR, MINUTE, then SECOND. A fifth token
            // matches no case. An out-of-range value throws and is swallowed here, leaving that
            // field at -1. For example, "2 25 30" gives 2, -1, 30, -1.
            try
            {
                set(n, nCount);
            }
            catch (Throwable t)
            {
                // ignore
            }

            nCount++;
        }
    }


    /**
     * Applies the values in order and stops at the first out-of-range one, so fields set before it
     * keep their new values.
     */
    public void set(int nDay, int nHour, int nMinute, int nSecond)
        throws Throwable
    {
        try
        {
            setDay(nDay);
            setHour(nHour);
            setMinute(nMinute);
            setSecond(nSecond);
        }
        catch (Throwable t)
        {
            throw (t);
        }
    }


    public void setDay(int nValue)
        throws Throwable
    {
        try
        {
            set(nValue, DAY);
        }
        catch (Throwable t)
        {
            throw (t);
        }
    }


    public void setHour(int nValue)
        throws Throwable
    {
        try
        {
            set(nValue, HOUR);
        }
        catch (Throwable t)
        {
            throw (t);
        }
    }


    public void setMinute(int nValue)
        throws Throwable
    {
        try
        {
            set(nValue, MINUTE);
        }
        catch (Throwable t)
        {
            throw (t);
        }
    }


    public void setSecond(int nValue)
        throws Throwable
    {
        try
        {
            set(nValue, SECOND);
        }
        catch (Throwable t)
        {
            throw (t);
        }
    }


    /**
     * A negative value is stored as -1. A value at or above the field's limit (7, 24, 60 or 60)
     * throws and leaves the field unchanged. A component number outside the four constants is
     * ignored.
     */
    public void set(int nValue, int nComponent)
        throws Throwable
    {
        switch (nComponent)
        {
            case DAY:
                if (nValue < 7)
                {
                    nn[DAY] = nValue >= 0 ? nValue : -1;
                }
                else
                {
                    throw new Throwable("DayTime.set(): DAY out of range (" +
                        nValue + ")");
                }

                break;

            case HOUR:
                if (nValue < 24)
                {
                    nn[HOUR] = nValue >= 0 ? nValue : -1;
                }
                else
                {
                    throw new Throwable("DayTime.set(): HOUR out of range (" +
                        nValue + ")");
                }

                break;

            case MINUTE:
                if (nValue < 60)
                {
                    nn[MINUTE] = nValue >= 0 ? nValue : -1;
                }
                else
                {
                    throw new Throwable("DayTime.set(): MINUTE out of range (" +
                        nValue + ")");
                }

                break;

            case SECOND:
                if (nValue < 60)
                {
                    nn[SECOND] = nValue >= 0 ? nValue : -1;
                }
                else
                {
                    throw new Throwable("DayTime.set(): SECOND out of range (" +
                        nValue + ")");
                }

                break;
        }
    }


    public int getDay()
    {
        return (nn[DAY]);
    }


    public int getHour()
    {
        return (nn[HOUR]);
    }


    public int getMinute()
    {
        return (nn[MINUTE]);
    }


    public int getSecond()
    {
        return (nn[SECOND]);
    }


    public long getTime()
    {
        return (lTime);
    }


    /**
     * Returns the internal array itself, so changes the caller makes alter this instance.
     */
    public int[] getFull()
    {
        return (nn);
    }


    /**
     * Returns PASS when either side is unset, so that field never decides the ordering.
     */
    public int compare(int nOne, int nTwo)
    {
        if (nOne < 0 || nTwo < 0)
        {
            return (PASS);
        }
        else if (nOne < nTwo)
        {
            return (LESS);
        }
        else if (nOne > nTwo)
        {
            return (GREATER);
        }

        return (EQUAL);
    }


    public boolean before(DayTime dt)
    {
        return (before(dt.getFull()));
    }


    /**
     * Returns true when this instance is at or before the other. The first LESS ends the loop with
     * true and the first GREATER ends it with false. For example, (1, 9, -1, -1) against (1, 10,
     * 30, 0) is EQUAL on day and LESS on hour, so the result is true.
     */
    private boolean before(int[] nnOther)
    {
        boolean b = true;
        int nCompare = EQUAL;

        for (int n = 0; n < nn.length; n++)
        {
            nCompare = compare(nn[n], nnOther[n]);

            if (nCompare == GREATER)
            {
                b = false;

                break;
            }

            if (nCompare == LESS)
            {
                // knowing that this date/time is 'before' dt, there is no
                // need to check the other values, including the -1's and zeros
                break;
            }
        }

        return (b);
    }


    public boolean after(DayTime dt)
    {
        return (after(dt.getFull()));
    }


    /**
     * Mirror of before(int[]). Two instances whose set fields are all equal are each both before
     * and after the other.
     */
    private boolean after(int[] nnOther)
    {
        boolean b = true;
        int nCompare = EQUAL;

        for (int n = 0; n < nn.length; n++)
        {
            nCompare = compare(nn[n], nnOther[n]);

            if (nCompare == LESS)
            {
                b = false;

                break;
            }

            if (nCompare == GREATER)
            {
                // knowing that this date/time is 'after' dt, there is no
                // need to check the other values, including the -1's and zeros
                break;
            }
        }

        return (b);
    }

    public static final int DAY = 0;
    public static final int HOUR = 1;
    public static final int MINUTE = 2;
    public static final int SECOND = 3;
    private int[] nn = new int[]
    {
        -1, -1, -1, -1
    };
    private long lTime = 0L;

    public static final int PASS = 0;
    public static final int LESS = 1;
    public static final int GREATER = 2;
    public static final int EQUAL = 3;
}
