/*
 * Empty serializable request type with only a no-argument constructor.
 */
package com.fs.is.cmd;

import java.io.Serializable;

public class Request implements Serializable {

    public Request() {
    }
}
