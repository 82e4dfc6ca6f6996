/*
 * Startup hook that reads event definitions from the file named by the configFile argument and
 * registers each one as a jdring alarm. startup first calls getEvents, which lists every child of
 * events and loads each one's properties by its name attribute. It then parses six schedule fields
 * per event, builds the listener class by name, hands it its properties and adds it to a fresh
 * AlarmManager.
 */
package com.fs.is.schedule;

import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.configuration.ISectionList;

import fr.dyade.jdring.AlarmListener;
import fr.dyade.jdring.AlarmManager;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import weblogic.common.T3ServicesDef;
import weblogic.common.T3StartupDef;

public class JDRSchedulerStartup implements T3StartupDef {

    private T3ServicesDef services;
    private String configFile;
    private String target;
    private String queueName;

    public JDRSchedulerStartup() {
    }

    public void setServices(T3ServicesDef services) {
        this.services = services;
    }

    //---------------------------------------------------------------------
    public String startup(String name, Hashtable args) throws Exception {

        // Must be set before getEvents runs, because getEvents reads this field rather than taking
        // a parameter; a configuration failure there escapes startup, since the call sits outside
        // the try.
        configFile = (String) args.get("configFile");

        // read xml file to get the list of
        // events to schedule
        Vector vEvents = getEvents();

        try {
            Properties propEvent = null;
            // process each event
            for (int i = 0; i < vEvents.size(); i++) {
                propEvent = (Properties) vEvents.elementAt(i);

                // get the schedule properties
                String sTemp = propEvent.getProperty("minute");
                // Each schedule field must be present and numeric: a missing key gives null and
                // parseInt throws NumberFormatException, which the catch below swallows, so that
                // event and every later one are not registered.
                int minute = Integer.parseInt(sTemp);

                sTemp = propEvent.getProperty("hour");
                int hour = Integer.parseInt(sTemp);

                sTemp = propEvent.getProperty("dayofmonth");
                int dayOfMonth = Integer.parseInt(sTemp);

                sTemp = propEvent.getProperty("month");
                int month = Integer.parseInt(sTemp);

                sTemp = propEvent.getProperty("dayofweek");
                int dayOfWeek = Integer.parseInt(sTemp);

                sTemp = propEvent.getProperty("year");
                int year = Integer.parseInt(sTemp);

                // get the class for this alarm
                String sClass = propEvent.getProperty("class");
                // The named class needs a public no-argument constructor and must implement both
                // IEvent and AlarmListener, or the cast here or at the addAlarm call fails.
                Class cClass = Class.forName(sClass);
                IEvent event = (IEvent) cClass.newInstance();

                // set the properties
                event.initEvent(propEvent);
                // create a new AlarmManager: one keeps a single alarm of those due at the same time
                AlarmManager mgr = new AlarmManager();
                mgr.addAlarm(minute, hour, dayOfMonth, month, dayOfWeek,
                             year, (AlarmListener) event);
                System.out.println("\nTimer Executing on the WebLogic Server (see Server Output Log)\n");
            }

        } catch (Throwable ttx) {
            // Every error in the loop ends up here, so startup still returns its ready message
            // after a partial registration.
            ttx.printStackTrace();
        }

        return name + " Ready To Receive Messages for " + queueName;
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

            // Events are collected in list order, and that order decides the order of
            // registration.
            for (int i = 0; i < list.getLength(); i++) {
                String sName = list.item(i).getAttribute("name");

                props = config.getProperties("section/event", "events/" + sName);
                vEvents.add(props);
            }

        } catch (Exception ex) {
            // Every exception, including a missing file, becomes a ConfigException with this fixed
            // message and without the cause.
            throw new ConfigException(this.getClass().getName() +
                                      ": No JMS properties in infrastructure.xml");
        }

        return vEvents;
    }
}
