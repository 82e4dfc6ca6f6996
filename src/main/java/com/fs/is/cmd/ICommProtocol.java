/*
 * Transport for Commands; init receives configuration properties before processCommand runs.
 */
package com.fs.is.cmd;

import java.util.Properties;

public interface ICommProtocol extends IService {
    public boolean init(Properties props);
}
