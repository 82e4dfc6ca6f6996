/*
 * Startup hook that reads the same event definitions and schedules each one through the WebLogic
 * time service. For each event, every property is copied into a ParamSet, and a Scheduler is built
 * from the class property and those parameters. A scheduled trigger is then obtained for a Trigger
 * of the same class, marked daemon and scheduled. setServices must be called before startup, since
 * the services field supplies the time service.
 */
package com.fs.is.schedule;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.configuration.ISectionList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import weblogic.common.ParamSet;
import weblogic.common.ParamSetException;
import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;
import weblogic.time.common.ScheduledTriggerDef;
import weblogic.time.common.Scheduler;
import weblogic.time.common.TimeTriggerException;
import weblogic.time.common.Trigger;

public class SchedulerStartup implements T3StartupDef {

    private T3ServicesDef services;
    private String configFile;
    private String target;
    private String queueName;

    public SchedulerStartup() {
    }

    public void setServices(T3ServicesDef services) {
        this.services = services;
    }

    //---------------------------------------------------------------------
    public String startup(String name, Hashtable args) throws Exception {

        // Has to be set before getEvents, which reads this field.
        configFile = (String) args.get("configFile");

        // Outside the try, so a ConfigException from loading events leaves startup directly.
        Vector vEvents = getEvents();

        try {
            ScheduledTriggerDef std = null;

            Properties propEvent = null;
            for (int i = 0; i < vEvents.size(); i++) {
                propEvent = (Properties) vEvents.elementAt(i);

                // Only TimeTriggerException is caught below, so other failures here or in the loop
                // end startup and skip the remaining events.
                ParamSet schedParams = buildParamSet(propEvent);
                String sClass = propEvent.getProperty("class");

                Scheduler event = new Scheduler(sClass, schedParams);
                // A null services field, when setServices was never called, fails here on the
                // first event.
                std = services.time().getScheduledTrigger(event, new Trigger(sClass));
                std.setDaemon(true);
                std.schedule();
                System.out.println("\nTimer Executing on the WebLogic Server (see Server Output Log)\n");

            }

        } catch (TimeTriggerException ttx) {
            ttx.printStackTrace();
        }

        return name + " Ready To Receive Messages for " + queueName;
    }

    /**
     * Copies every key of the event's properties into a new ParamSet unchanged; for example
     * class=X and name=Y become the parameters class=X and name=Y. Keys are cast to String, so a
     * non-String key would throw ClassCastException.
     */
    private ParamSet buildParamSet(Properties props) throws ParamSetException {

        ParamSet schedParams = new ParamSet();
        Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            String sKey = (String) e.nextElement();
            String sValue = props.getProperty(sKey);
            schedParams.setParam(sKey, sValue);
        }

        return schedParams;
    }

    private Vector getEvents() throws ConfigException {

        Vector vEvents = new Vector(5);

        IConfiguration config = null;
        Properties props = null;

        try {
            config = ConfigurationFactory.
                     getConfiguration(configFile);
            ISectionList list = null;

            list = config.getSectionList("section/event",
                                         "events/*");

            // Each listed event's name attribute selects its own subsection, whose properties are
            // added in list order.
            for (int i = 0; i < list.getLength(); i++) {
                String sName = list.item(i).getAttribute("name");

                props = config.getProperties("section/event", "events/" + sName);
                vEvents.add(props);
            }

        } catch (Exception ex) {
            throw new ConfigException(this.getClass().getName() +
                                      ": No JMS properties in infrastructure.xml");
        }

        return vEvents;
    }

}
