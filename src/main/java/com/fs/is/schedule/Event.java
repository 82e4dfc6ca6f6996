/*
 * Timer callback for the WebLogic time service, where scheduleInit keeps the parameter set,
 * schedule computes the next firing time and trigger runs on each firing. The one shared state is
 * delay: each trigger adds a second, and each schedule call returns the current time plus that
 * delay until it exceeds ten seconds. Tracing it, the first schedule call returns t itself, later
 * gaps grow to 1000, 2000 and so on up to 10000 milliseconds, and once delay reaches 11000
 * schedule returns 0, which it logs as cancelling. The two private readers load JMS settings from
 * infrastructure.xml.
 */
package com.fs.is.schedule;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.util.Properties;

import weblogic.common.ParamSet;
import weblogic.common.ParamSetException;
import weblogic.common.T3ServicesDef;
import weblogic.time.common.Schedulable;
import weblogic.time.common.ScheduleDef;
import weblogic.time.common.Triggerable;

public class Event implements ScheduleDef,Triggerable {
    private ParamSet ps = null;
    private T3ServicesDef services;
    /**
     * Milliseconds added to the time passed into schedule; grows by 1000 per trigger and is never
     * reset.
     */
    private int delay = 0;

    public Event(){
        System.out.println("In constructor of Event");
    }

    public void setServices(T3ServicesDef services) {
        this.services = services;
    }

    public void scheduleInit(ParamSet ps) throws ParamSetException {
        this.ps = ps;
        ps.getParam("name");
    }
    public long schedule(long t) {
        System.out.println("---------------------------------------");
        // Strictly greater, so a delay of exactly 10000 still schedules, and only 11000 returns 0.
        if (delay > 10 * 1000){
          System.out.println("Cancelling Timer");
          return 0;
        }
        // Integer division, so the logged seconds drop any remainder.
        System.out.println("Scheduling Next Callback for "+(delay/1000)+" seconds");
        return t + delay;
    }

    public void trigger(Schedulable sched) {
        System.out.println("Trigger Called");
        delay += 1000;
    }

    /**
     * Any failure while loading or reading the file, including a missing section, is replaced by a
     * ConfigException whose message drops the original cause.
     */
    private Properties getJMSProperties() throws ConfigException {

        IConfiguration config = null;
        Properties props = null;

        try {
            config = ConfigurationFactory.getConfiguration("infrastructure.xml");
            props = config.getProperties("section/component","infrastructure/jms");
        }
        catch(Exception ex) {
            throw new ConfigException(this.getClass().getName() +": No JMS properties in infrastructure.xml");
        }

        return props;
    }

    /**
     * The topic name is appended to the jms path, so each topic needs its own subsection under
     * infrastructure/jms.
     */
    private Properties getTopicProperties(String topic) throws ConfigException {

        IConfiguration config = null;
        Properties props = null;

        try {
            config = ConfigurationFactory.getConfiguration("infrastructure.xml");
            props = config.getProperties("section/component/topic","infrastructure/jms/"+topic);
        }
        catch(Exception ex) {
            throw new ConfigException(this.getClass().getName() +": No topic properties in infrastructure.xml for "+topic);
        }

        return props;
    }

}
