package com.fs.is.EJB.state;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Title: Fusion Components</p>
 * <p>Description: A Distributed State provider for components
 * that may recieve request on different JVM.
 * Home interface of the state session bean.</p>
 **/
public interface StateSessionHome extends EJBHome
{
    public StateSession create() throws CreateException, RemoteException;
}
