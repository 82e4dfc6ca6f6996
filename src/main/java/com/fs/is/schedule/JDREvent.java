/*
 * Alarm listener that, on each alarm, sends a command to the EventProcessors target through
 * ServiceClient. The verb comes from the event's name property, the config is scheduler.xml and
 * the whole property set is the request. initEvent must run before the first alarm, since
 * handleAlarm reads props.
 */
package com.fs.is.schedule;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;

import fr.dyade.jdring.AlarmEntry;
import fr.dyade.jdring.AlarmListener;

import java.util.Properties;

public class JDREvent implements AlarmListener,IEvent {
    private Properties props = null;

    public JDREvent() {
    }

    public void initEvent(Properties props) {
        this.props = props;
    }

    public void handleAlarm(AlarmEntry entry) {
        ServiceClient serviceClient = null;
        Command cmd = new Command();

        try {
            serviceClient = new ServiceClient();

            cmd.setTarget("EventProcessors");
            cmd.setVerb(props.getProperty("name"));
            cmd.setConfig("scheduler.xml");
            cmd.setRequest(props);

            cmd = serviceClient.processCommand(cmd);
            // The response must be a Boolean or the cast throws; that error, like every other, is
            // only printed by the catch below and never reaches the alarm manager.
            Boolean bResponse = (Boolean)cmd.getResponse();


        }
        catch(Throwable t) {
            System.out.println("JDREvent processing "+props.getProperty("name")+" caught "+t.toString());
        }
    }
}
