package com.fs.is.cmd.rmi;

import com.fs.is.cmd.Command;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** 
 * The command pattern.
 */
public interface Service extends EJBObject 
{
    /**
     * Method processCommand
     *
     * 
     * @param inCmd	the in command
     *
     * @return the command
     *
     * @throws RemoteException 
     *                               
     */
    Command processCommand( Command inCmd ) throws RemoteException;
} // end Service
