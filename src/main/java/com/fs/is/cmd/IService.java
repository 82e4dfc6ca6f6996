/*
 * Single entry point that takes a Command and returns the resulting Command.
 */
package com.fs.is.cmd;

public interface IService {
    public Command processCommand(Command cmd) throws Throwable;
}
