/*
 * Keeps the hit history for one application and event pair and decides, from its rules, whether a
 * notification may go out now and which message id applies. The constructor sorts the given rules
 * into envelope, frequency and message id boxes, and adds the default frequency rule when none was
 * supplied. Callers record each hit by setting the times and incrementing the hit count. They call
 * incrementNotifyCount after notifying so that later checks measure from that point.
 */
package com.fs.is.notification;

import java.io.Serializable;
import java.util.Vector;

public class PagingObject implements Serializable
{
	///////////////////////////////////////////////////////////////////////////

	private String sApplication;
	private String sEvent;

	private long lOrigTime = 0;
	private long lLastTime = 0;
	private long lLastNotify = 0;

	private int nHitCount = 0;
	private int nHitCountAtNotify = 0;
	private int nNotifyCount = 0;

	private EnvelopeRuleBox erb;
	private FrequencyRuleBox frb;
	private MessageIdRuleBox mrb;

	///////////////////////////////////////////////////////////////////////////

	public PagingObject(String sApplication, String sEvent, Vector vNotificationRules)
	{
		setApplication(sApplication);
		setEvent(sEvent);

		erb = new EnvelopeRuleBox();
		frb = new FrequencyRuleBox();
		mrb = new MessageIdRuleBox();
		NotificationUtilities.ruleLoaderToBoxes(vNotificationRules, erb, frb, mrb);

		// make sure we have at least the default rule
		if (frb.isEmpty())
			frb.add(NotificationUtilities.getFrequencyRule());
	}

	public void setApplication(String s)
	{
		sApplication = s;
	}

	public void setEvent(String s)
	{
		sEvent = s;
	}

	public String getApplication()
	{
		return sApplication;
	}

	public String getEvent()
	{
		return sEvent;
	}

	public void setOrigTime(long l)
	{
		lOrigTime = l;
	}

	public long getOrigTime()
	{
		return lOrigTime;
	}

	public void setLastTime(long l)
	{
		lLastTime = l;
	}

	public long getLastTime()
	{
		return lLastTime;
	}

	public void setLastNotify(long l)
	{
		lLastNotify = l;
	}

	public long getLastNotify()
	{
		return lLastNotify;
	}

	public void incrementHitCount()
	{
		++nHitCount;
	}

	public int getHitCount()
	{
		return nHitCount;
	}

	public void setHitCountAtNotify(int n)
	{
		nHitCountAtNotify = n;
	}

	public int getHitCountAtNotify()
	{
		return nHitCountAtNotify;
	}

	public void incrementNotifyCount()
	{
		++nNotifyCount;
		// Snapshots the hit count so that the hits since the last notification can be derived.
		setHitCountAtNotify(getHitCount());
	}

	public int getNotifyCount()
	{
		return nNotifyCount;
	}

	public boolean isOkToNotify()
	{
		boolean b = false;

		// The envelope is checked against the time of the latest hit, and the frequency rules run
		// only when it passes.
		DayTime dt = new DayTime(getLastTime());

		if (erb.okay(dt))
		{
			// Two measures are passed: one since the first hit and one since the last
			// notification. For example, orig 0, last 400000, last notify 100000, and 10 hits with
			// 4 at notify give (400000, 10) and (300000, 6).
			b = frb.okay(new TimeCount(getLastTime() - getOrigTime(), getHitCount()),
							 new TimeCount(getLastTime() - getLastNotify(), getHitCount() - getHitCountAtNotify()));
		}

		return b;
	}

	public String getMessageId()
	{
		String sMessageId = mrb.getMessageId(new TimeCount(getLastTime() - getOrigTime(), getHitCount()),
														 new DayTime(getLastTime()),
														 "");

		return sMessageId;
	}

	///////////////////////////////////////////////////////////////////////////
}
