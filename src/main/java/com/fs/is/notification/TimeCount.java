package com.fs.is.notification;

import java.io.Serializable;

/**
 * A time in milliseconds and a count, compared against another pair. A negative value means unset
 * and is stored as -1.
 */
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
	private int nEvalCriteria = 0;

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
		lTime = (l >= 0) ? l : -1;
	}

	public void setTimeAsSeconds(int n)
	{
		// Long multiplication avoids int overflow, e.g. 300 gives 300000. -1 gives -1000, which
		// setTime maps back to -1.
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
		// Values other than BOTH (0) and EITHER (1) are ignored and the previous criteria is kept.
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
		// PASS and BOTH are both 0, so only EITHER selects the either-form comparison.
		return (PASS != getEvalCriteria()) ?
				  beforeEither(lTime, nCount) :
				  beforeBoth(lTime, nCount);
	}

	public boolean after(TimeCount tc)
	{
		return after(tc.getTime(), tc.getCount());
	}

	public boolean after(long lTime, int nCount)
	{
		return (PASS != getEvalCriteria()) ?
				  afterEither(lTime, nCount) :
				  afterBoth(lTime, nCount);
	}

	///////////////////////////////////////////////////////////////////////////

	private int compareInt(int nOne, int nTwo)
	{
		// Returns 0 (PASS) if either side is unset, 1 LESS, 2 GREATER or 3 EQUAL. The callers test
		// these literal values.
		if (nOne < 0 || nTwo < 0)
			return 0;
		else if (nOne < nTwo)
			return 1;
		else
			return (nOne <= nTwo) ? 3 : 2;
	}

	private int compareLong(long lOne, long lTwo)
	{
		if (lOne < 0 || lTwo < 0)
			return 0;
		else if (lOne < lTwo)
			return 1;
		else
			return (lOne <= lTwo) ? 3 : 2;
	}

	private boolean afterBoth(long l, int n)
	{
		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// True unless a set value is less. Unset sides never block, e.g. (60000,5) against
		// (30000,-1) gives true.
		return (nCompareTime != 1 && nCompareCount != 1);
	}

	private boolean afterEither(long l, int n)
	{
		boolean b = false;

		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// True if any set side is greater or equal, or both are unset. One side unset with the
		// other LESS gives false.
		if (nCompareTime == 2 || nCompareTime == 3)
			b = true;
		else if (nCompareCount == 2 || nCompareCount == 3)
			b = true;
		else if (nCompareTime == 0 && nCompareCount == 0)
			b = true;

		return b;
	}

	private boolean beforeBoth(long l, int n)
	{
		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		// True unless a set value is greater. Unset sides never block.
		return (nCompareTime != 2 && nCompareCount != 2);
	}

	private boolean beforeEither(long l, int n)
	{
		boolean b = false;

		int nCompareTime = compareLong(getTime(), l);
		int nCompareCount = compareInt(getCount(), n);

		if (nCompareTime == 1 || nCompareTime == 3)
			b = true;
		else if(nCompareCount == 1 || nCompareCount == 3)
			b = true;
		else if (nCompareTime == 0 && nCompareCount == 0)
			b = true;

		return b;
	}

	///////////////////////////////////////////////////////////////////////////
}
