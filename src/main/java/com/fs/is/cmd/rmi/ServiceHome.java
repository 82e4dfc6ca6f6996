package com.fs.is.cmd.rmi;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * RMICommProtocol calls create by reflection, so it must stay public and take no arguments.
 */
public interface ServiceHome extends EJBHome 
{
    /**
     * Method create
     *
     * 
     * @return Service (EJBObject)
     *
     * @throws CreateException
     * @throws RemoteException 
     *                               
     */
    Service create() throws CreateException,RemoteException;
} // end ServiceHome
