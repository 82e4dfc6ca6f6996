/*
 * Pairs an elapsed time in milliseconds with a count and compares such pairs for the notification
 * rules. A negative value means unset: setters store it as -1, string setters turn parse failures
 * into -1, and comparisons treat an unset side as PASS so it never blocks a result by itself. The
 * evaluation criteria chooses whether before and after need every set field to agree (BOTH) or
 * just one (EITHER).
 */
package com.fs.is.notification;

import java.io.Serializable;

public class TimeCount implements Serializable
{
	///////////////////////////////////////////////////////////////////////////

	public static final int PASS = 0; // comparison result when a value is unset

	// equality condition types
	public static final int LESS = 1;
	public static final int GREATER = 2;
	public static final int EQUAL = 3;

	// evaluation condition types
	public static final int BOTH = 0;
	public static final int EITHER = 1;

	private long lTime = -1;
	private int nCount = -1;
	private int nEvalCriteria = BOTH;

	///////////////////////////////////////////////////////////////////////////

	public TimeCount()
	{
	}

	public TimeCount(long lTime, int nCount)
	{
		set(lTime, nCount);
	}

	public TimeCount(String sTime, String sCount)
	{
		set(sTime, sCount);
	}

	public void set()
	{
		set(-1, -1);
	}

	public void reset()
	{
		set();
	}

	public void set(long l)
	{
		setTime(l);
	}

	public void set(int n)
	{
		setCount(n);
	}

	public void set(long lTime, int nCount)
	{
		setTime(lTime);
		setCount(nCount);
	}

	public void setTime(long l)
	{
		// All negatives collapse to -1, so unset has a single value.
		lTime = (l >= 0) ? l : -1;
	}

	public void setTimeAsSeconds(int n)
	{
		// Seconds are widened to long before multiplying, so large values cannot overflow int. An
		// input of -1 becomes -1000 and is then stored as -1.
		setTime(n * 1000L);
	}

	public void setCount(int n)
	{
		nCount = (n >= 0) ? n : -1;
	}

	public void setTime(String sTime)
	{
		long l = -1;

		try
		{
			l = Long.parseLong(sTime);
		}
		catch (Exception e)
		{
			l = -1;
		}

		setTime(l);
	}

	public void setTimeAsSeconds(String sTime)
	{
		int n = -1;

		try
		{
			// For example, "300" becomes 300000 ms, while null, "*" or other unparsable text
			// becomes unset.
			n = Integer.parseInt(sTime);
		}
		catch (Exception e)
		{
			n = -1;
		}

		setTimeAsSeconds(n);
	}

	public void setCount(String sCount)
	{
		int n = -1;

		try
		{
			n = Integer.parseInt(sCount);
		}
		catch (Exception e)
		{
			n = -1;
		}

		setCount(n);
	}

	public void set(String sTime, String sCount)
	{
		setTime(sTime);
		setCount(sCount);
	}

	public long getTime()
	{
		return lTime;
	}

	public int getCount()
	{
		return nCount;
	}

	public int getEvalCriteria()
	{
		return nEvalCriteria;
	}

	public void setEvalCriteria(int n)
	{
		// Only BOTH (0) and EITHER (1) are accepted; other values leave the criteria unchanged.
		if (n > -1 && n < 2)
			nEvalCriteria = n;
	}

	public void setEither()
	{
		setEvalCriteria(EITHER);
	}

	public void setBoth()
	{
		setEvalCriteria(BOTH);
	}

	public boolean isBlank()
	{
		return (getTime() < 0 && getCount() < 0);
	}

	public boolean before(TimeCount tc)
	{
		return before(tc.getTime(), tc.getCount());
	}

	public boolean before(long lTime, int nCount)
	{
		// Any criteria other than BOTH selects the either variant.
		return (BOTH != getEvalCriteria()) ?
				  beforeEither(lTime, nCount) :
				  beforeBoth(lTime, nCount);
	}

	public boolean after(TimeCount tc)
	{
		return after(tc.getTime(), tc.getCount());
	}

	public boolean after(long lTime, int nCount)
	{
		return (BOTH != getEvalCriteria()) ?
				  afterEither(lTime, nCount) :
				  afterBoth(lTime, nCount);
	}

	///////////////////////////////////////////////////////////////////////////

	private int compareInt(int nOne, int nTwo)
	{
		// Returns PASS if either side is unset, else LESS, GREATER or EQUAL.
		if (nOne < 0 || nTwo < 0)
			return PASS;
		else if (nOne < nTwo)
			return LESS;
		else
			return (nOne <= nTwo) ? EQUAL : GREATER;
	}

	private int compareLong(long lOne, long lTwo)
	{
		if (lOne < 0 || lTwo < 0)
			return PASS;
		else if (lOne < lTwo)
			return LESS;
		else
			return (lOne <= lTwo) ? EQUAL : GREATER;
	}

	private boolean afterBoth(long l, int n)
	{
		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// True when no set field of this is below the argument. For example, (300000, 5) after
		// (100000, 7) gives time GREATER and count LESS, so the result is false.
		return (nCompareTime != LESS && nCompareCount != LESS);
	}

	private boolean afterEither(long l, int n)
	{
		boolean b = false;

		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// A single set field at or above the argument is enough, and two PASS results also give
		// true. One PASS with one LESS gives false. For example, (300000, 5) after (100000, 7) is
		// true on the time alone.
		if (nCompareTime == GREATER || nCompareTime == EQUAL)
			b = true;
		else if (nCompareCount == GREATER || nCompareCount == EQUAL)
			b = true;
		else if (nCompareTime == PASS && nCompareCount == PASS)
			b = true;

		return b;
	}

	private boolean beforeBoth(long l, int n)
	{
		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// Mirror of afterBoth: true when no set field of this exceeds the argument.
		return (nCompareTime != GREATER && nCompareCount != GREATER);
	}

	private boolean beforeEither(long l, int n)
	{
		boolean b = false;

		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// Mirror of afterEither: one set field at or below the argument is enough, and two PASS
		// results also give true.
		if (nCompareTime == LESS || nCompareTime == EQUAL)
			b = true;
		else if(nCompareCount == LESS || nCompareCount == EQUAL)
			b = true;
		else if (nCompareTime == PASS && nCompareCount == PASS)
			b = true;

		return b;
	}

	///////////////////////////////////////////////////////////////////////////
}
