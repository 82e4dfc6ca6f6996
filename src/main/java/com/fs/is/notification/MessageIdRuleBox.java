package com.fs.is.notification;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class MessageIdRuleBox implements Serializable
{
    public void add(MessageIdRule mir)
    {
        if (mir != null)
        {
            vct.addElement(mir);
        }
    }

    /**
     * Returns sDefaultId when no rule's threshold is passed with its window accepting dt. The
     * first rule that passes and whose window accepts dt is held. A later rule replaces it only if
     * its threshold is greater and its window accepts dt.
     */
    public String getMessageId(TimeCount tcElapsedSinceFirst, DayTime dt,
        String sDefaultId)
    {
        MessageIdRule mir = null;
        MessageIdRule rHold = null;
        Enumeration elements = vct.elements();
        String sMessageId = sDefaultId;
        boolean bth = false;
        boolean benv = false;

        while (elements.hasMoreElements())
        {
            mir = (MessageIdRule) elements.nextElement();

            if (mir.getThreshhold().before(tcElapsedSinceFirst))
            {
                if (rHold == null)
                {
                    if (mir.okay(dt))
                    {
                        rHold = mir;
                    }
                }
                else
                {
                    bth = mir.getThreshhold().after(rHold.getThreshhold());

                    benv = mir.okay(dt);

                    if (bth && benv)
                    {
                        rHold = mir;
                    }
                }
            }
        }

        if (rHold != null)
        {
            sMessageId = rHold.getMessageId();
        }

        return (sMessageId);
    }

    private Vector vct = new Vector(5, 1);
}
