/*
 * Decides whether a notification may go out, given the counts elapsed since the first event and
 * since the last notification. It holds the rule with the highest threshold already passed by the
 * first count. Sending is then allowed only when that rule's frequency is passed by the second
 * count. When no rule is held, sending is allowed.
 */
package com.fs.is.notification;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class FrequencyRuleBox implements Serializable
{
    public FrequencyRuleBox()
    {
    }


    public boolean isEmpty()
    {
        return (vct.isEmpty());
    }


    public void add(FrequencyRule fr)
    {
        if (fr != null)
        {
            vct.addElement(fr);
        }
    }


    public boolean okay(TimeCount tcElapsedSinceFirst,
        TimeCount tcElapsedSinceLastNotify)
    {
        FrequencyRule frHold = null;
        FrequencyRule fr = null;
        Enumeration elements = vct.elements();
        boolean b = true;

        while (elements.hasMoreElements())
        {
            fr = (FrequencyRule) elements.nextElement();

            // A blank-threshold rule can be held only if it comes before any held rule and both
            // time and count since the first event are at least 2. A later rule whose threshold is
            // passed still replaces it if that threshold is after the blank one. So list order
            // matters.
            if (fr.getThreshhold().isBlank())
            {
                // not going to use the infinity blank unless something else
                // has not already been found to meet the criteria
                if (frHold == null)
                {
                    if (tcElapsedSinceFirst.getTime() < 2 ||
                        tcElapsedSinceFirst.getCount() < 2)
                    {
                        continue;
                    }

                    frHold = fr;
                }

                continue;
            }

            if (fr.getThreshhold().before(tcElapsedSinceFirst))
            {
                if (frHold == null)
                {
                    frHold = fr;
                }
                else
                {
                    if (fr.getThreshhold().after(frHold.getThreshhold()))
                    {
                        frHold = fr;
                    }
                }
            }
        }

        if (frHold != null)
        {
            b = frHold.getFrequency().before(tcElapsedSinceLastNotify);
        }

        return (b);
    }

    private Vector vct = new Vector(5, 1);
}
