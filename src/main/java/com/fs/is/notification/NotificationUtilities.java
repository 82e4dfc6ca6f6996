package com.fs.is.notification;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.configuration.ISection;
import com.fs.is.configuration.ISectionList;
import com.fs.is.log.LOG;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NotificationUtilities implements Serializable
{
	///////////////////////////////////////////////////////////////////////////

	public static boolean isNullOrEmpty(String s)
	{
		return (null == s || "".equals(s));
	}

	///////////////////////////////////////////////////////////////////////////

	/**
	 * Loads up the various rule objects.
	 *
	 * @param sApplication String
	 * @param sEvent String
	 * @param sConfigFile String
	 * @param v Vector
	 */
	public static void ruleLoaderFromConfig(String sApplication, String sEvent, String sConfigFile, Vector v)
	{
		IConfiguration config;

		// If the configuration cannot be loaded, the error is logged and v is left untouched.
		try
		{
			config = ConfigurationFactory.getConfiguration(sConfigFile);
		}
		catch (ConfigException ce)
		{
			LOG.ERROR(sConfigFile, "NotificationUtilities.ruleLoaderFromConfig(): " + ce.toString());
			return;
		}

		try
		{
			ISectionList isl = config.
					getSectionList("section/app/event/rule",
										  "notificationevents/" +
										  sApplication + "/" +
										  sEvent + "/" +
										  "*");
			// Each section is dispatched on its type attribute; an unknown or missing type is
			// skipped, and a factory returning null adds nothing.
			for (int n = 0; n < isl.getLength(); n++)
			{
				ISection is = isl.item(n);

				if ("envelope".equals(is.getAttribute("type")))
				{
					EnvelopeRule er = getEnvelopeRule(is.getAttribute("begin"),
																	  is.getAttribute("end"),
																	  is.getAttribute("toggle"));
					if (er != null)
						v.addElement(er);
				}
				else if ("frequency".equals(is.getAttribute("type")))
				{
					FrequencyRule fr = getFrequencyRule(is.getAttribute("effective_threshhold_time"),
																		is.getAttribute("effective_threshhold_count"),
																		is.getAttribute("effective_threshhold_boolean"),
																		is.getAttribute("time"),
																		is.getAttribute("count"),
																		is.getAttribute("boolean"));
					if (fr != null)
						v.addElement(fr);
				}
				else if ("messageid".equals(is.getAttribute("type")))
				{
					// Message id rules take their envelope from envelope_begin, envelope_end and
					// envelope_toggle, whereas envelope rules use begin, end and toggle.
					MessageIdRule r = getMessageIdRule(is.getAttribute("messageid"),
																	   is.getAttribute("effective_threshhold_time"),
																	   is.getAttribute("effective_threshhold_count"),
																	   is.getAttribute("effective_threshhold_boolean"),
																	   is.getAttribute("envelope_begin"),
																	   is.getAttribute("envelope_end"),
																	   is.getAttribute("envelope_toggle"));
					if (r != null)
						v.addElement(r);
				}
			}
		}
		catch (ConfigException ce)
		{
			// A failure partway through keeps the rules already appended to v.
			LOG.ERROR(sConfigFile, "NotificationUtilities.ruleLoaderFromConfig(): " + ce.toString());
		}
	}

	/**
	 * Sorts out Rule objects and puts them in proper Boxes.
	 *
	 * @param v Vector
	 * @param erb EnvelopeRuleBox
	 * @param frb FrequencyRuleBox
	 * @param mrb MessageIdRuleBox
	 */
	public static void ruleLoaderToBoxes(Vector v, EnvelopeRuleBox erb, FrequencyRuleBox frb, MessageIdRuleBox mrb)
	{
		try
		{
			Object o = null;
			// Objects are routed by runtime class, and anything that is not one of the three rule
			// types is ignored. Any exception, including one from a null v or box, is swallowed,
			// leaving the boxes with what was added so far.
			for (Enumeration en = v.elements(); en.hasMoreElements(); )
			{
				o = en.nextElement();
				if (o instanceof EnvelopeRule)
					erb.add((EnvelopeRule)o);
				else if (o instanceof FrequencyRule)
					frb.add((FrequencyRule)o);
				else if (o instanceof MessageIdRule)
					mrb.add((MessageIdRule)o);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Loads up the message objects.
	 *
	 * @param sApplication String
	 * @param sConfigFile String
	 * @param v Vector
	 */
	public static void messageLoaderFromConfig(String sApplication, String sConfigFile, Vector v)
	{
		IConfiguration config;

		try
		{
			config = ConfigurationFactory.getConfiguration(sConfigFile);
		}
		catch (ConfigException ce)
		{
			LOG.ERROR(sConfigFile, "NotificationUtilities.messageLoaderFromConfig(): " + ce.toString());
			return;
		}

		try
		{
			ISectionList isl = config.
					getSectionList("section/app/messageid",
										  "notificationmessages/" +
										  sApplication + "/" +
										  "*");
			for (int n = 0; n < isl.getLength(); n++)
			{
				MessageObject mo = new MessageObject();
				ISection is = isl.item(n);

				mo.setId(is.getAttribute("name"));
				mo.setFromAddress(is.getAttribute("from"));
				mo.setSubject(is.getAttribute("subject"));
				mo.setMessageText(is.getAttribute("messagetext"));

				// Recipients come from a second query nested under this message's id. Only
				// sections named to, cc or bcc are used, each passing its address attribute to the
				// matching setter.
				ISectionList islMr = config.
						getSectionList("section/app/messageid/messagerecipient",
											  "notificationmessages/" +
											  sApplication + "/" +
											  mo.getId() + "/" +
											  "*");
				for (int m = 0; m < islMr.getLength(); m++)
				{
					ISection isMr = islMr.item(m);
					if ("to".equals(isMr.getAttribute("name")))
						mo.setToAddress(isMr.getAttribute("address"));
					if ("cc".equals(isMr.getAttribute("name")))
						mo.setCCAddress(isMr.getAttribute("address"));
					if ("bcc".equals(isMr.getAttribute("name")))
						mo.setBCAddress(isMr.getAttribute("address"));
				}

				// The message is added even when no recipient section matched.
				v.addElement(mo);
			}
		}
		catch (ConfigException ce)
		{
			// A config error stops the loop but keeps the messages already added to v.
			LOG.ERROR(sConfigFile, "NotificationUtilities.messageLoaderFromConfig(): " + ce.toString());
		}
	}

	/**
	 * Loads up the message objects into a Key/Content pair.
	 *
	 * @param sApplication String
	 * @param vMessages Vector
	 * @param ht Hashtable
	 * @param lTime long
	 */
	public static void messageLoader(String sApplication, Vector vMessages, Hashtable ht, long lTime)
	{
		try
		{
			for (Enumeration en = vMessages.elements(); en.hasMoreElements(); )
			{
				// An element that is not a MessageObject throws a ClassCastException, which is
				// swallowed and ends the loop; entries already put in ht remain.
				MessageObject mo = (MessageObject)en.nextElement();
				// The key is the application followed by the message id with no separator, so
				// application "app" and id "7" give "app7". A repeated key replaces the earlier
				// entry in ht.
				String sKey = sApplication + mo.getId();
				// Every message loaded in one call gets the same access time, lTime.
				mo.setAccessTime(lTime);
				ht.put(sKey, mo);
			}
		}
		catch (Exception e)
		{
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public static FrequencyRule getFrequencyRule()
	{
		// Default rule used when no frequency rule is configured. The threshold is left unset, and
		// the frequency time "300" seconds becomes 300000 ms. The count "*" fails to parse, so it
		// stays unset (-1), and both parts use BOTH evaluation.
		return getFrequencyRule("300", "*");
	}

	public static EnvelopeRule getEnvelopeRule(String sBegin, String sEnd)
	{
		// A null indicator makes the rule WITHOUT.
		return getEnvelopeRule(sBegin, sEnd, null);
	}

	public static EnvelopeRule getEnvelopeRule(String sBegin, String sEnd, String sWithinOrWithout)
	{
		EnvelopeRule r = null;

		try
		{
			DayTime dtBegin = new DayTime(sBegin);
			DayTime dtEnd = new DayTime(sEnd);

			// A rule is built only when dtBegin.before(dtEnd) holds; otherwise, or if either
			// string fails to build a DayTime, null is returned.
			if (dtBegin.before(dtEnd))
			{
				r = new EnvelopeRule();
				r.setBegin(dtBegin);
				r.setEnd(dtEnd);
				// Only "within", in any letter case, selects WITHIN; null or any other text
				// selects WITHOUT.
				r.setIndicator((sWithinOrWithout != null &&
									sWithinOrWithout.toLowerCase().equals("within")) ?
									EnvelopeRule.WITHIN :
									EnvelopeRule.WITHOUT);
			}
		}
		catch (Exception e)
		{
			r = null;
		}

		return r;
	}

	public static FrequencyRule getFrequencyRule(String sTime, String sCount)
	{
		// The threshold fields are null, which TimeCount turns into unset values.
		return getFrequencyRule(null, null, null, sTime, sCount, null);
	}

	public static FrequencyRule getFrequencyRule(String sTime, String sCount, String sBoolean)
	{
		return getFrequencyRule(null, null, null, sTime, sCount, sBoolean);
	}

	public static FrequencyRule getFrequencyRule(String sThreshholdTime,   String sThreshholdCount,   String sThreshholdBoolean,
															   String sFrequencyTime, String sFrequencyCount, String sFrequencyBoolean)
	{
		FrequencyRule r = null;

		try
		{
			r = new FrequencyRule();
			TimeCount tc = new TimeCount();
			tc.setTimeAsSeconds(sThreshholdTime);
			tc.setCount(sThreshholdCount);
			// Only "or", in any letter case, gives EITHER; anything else, null included, gives
			// BOTH. Unparsable time or count strings become -1 (unset) inside TimeCount rather
			// than failing here.
			tc.setEvalCriteria((sThreshholdBoolean != null && sThreshholdBoolean.toLowerCase().equals("or")) ?
									 TimeCount.EITHER :
									 TimeCount.BOTH);
			r.setThreshhold(tc);
			tc = new TimeCount();
			tc.setTimeAsSeconds(sFrequencyTime);
			tc.setCount(sFrequencyCount);
			tc.setEvalCriteria((sFrequencyBoolean != null && sFrequencyBoolean.toLowerCase().equals("or")) ?
									 TimeCount.EITHER :
									 TimeCount.BOTH);
			r.setFrequency(tc);
		}
		catch (Exception e)
		{
			r = null;
		}

		return r;
	}

	public static MessageIdRule getMessageIdRule(String sMessageId, String sThreshholdTime, String sThreshholdCount)
	{
		return getMessageIdRule(sMessageId, sThreshholdTime, sThreshholdCount, null, null, null, null);
	}

	public static MessageIdRule getMessageIdRule(String sMessageId, String sThreshholdTime, String sThreshholdCount, String sThreshholdBoolean)
	{
		return getMessageIdRule(sMessageId, sThreshholdTime, sThreshholdCount, sThreshholdBoolean, null, null, null);
	}

	public static MessageIdRule getMessageIdRule(String sMessageId,       String sThreshholdTime, String sThreshholdCount, String sThreshholdBoolean,
																String sEnvelopeBegin, String sEnvelopeEnd,    String sEnvelopeBoolean)
	{
		MessageIdRule r = null;

		try
		{
			r = new MessageIdRule();
			r.setMessageId(sMessageId);
			TimeCount tc = new TimeCount();
			tc.setTimeAsSeconds(sThreshholdTime);
			tc.setCount(sThreshholdCount);
			tc.setEvalCriteria((sThreshholdBoolean != null && sThreshholdBoolean.toLowerCase().equals("or")) ?
									 TimeCount.EITHER :
									 TimeCount.BOTH);
			r.setThreshhold(tc);
			// Unlike getEnvelopeRule, begin and end are set through DayTime.set and are not
			// checked for order.
			DayTime dt = new DayTime();
			dt.set(sEnvelopeBegin);
			r.setBegin(dt);
			dt = new DayTime();
			dt.set(sEnvelopeEnd);
			r.setEnd(dt);
			// The default here is the reverse of getEnvelopeRule: WITHIN unless the text is
			// "without", so a missing envelope_toggle yields WITHIN.
			r.setIndicator((sEnvelopeBoolean != null && sEnvelopeBoolean.toLowerCase().equals("without")) ?
								EnvelopeRule.WITHOUT :
								EnvelopeRule.WITHIN);
		}
		catch (Exception e)
		{
			r = null;
		}

		return r;
	}

	///////////////////////////////////////////////////////////////////////////
}
