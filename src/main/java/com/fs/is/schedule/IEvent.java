/*
 * Contract for scheduled events that receive their configured properties before they are used.
 */
package com.fs.is.schedule;

import java.util.Properties;

public interface IEvent {
    public void initEvent(Properties props);
}
