/*
 * Stand-in for the home that WebLogic's EJB container made for the Service bean: registered in
 * weblogic-jndi.properties, it creates the project's com.fs.is.cmd.rmi.ServiceBean in-process.
 */
package weblogic.ejb;

import com.fs.is.cmd.rmi.Service;
import com.fs.is.cmd.rmi.ServiceBean;
import com.fs.is.cmd.rmi.ServiceHome;

import javax.ejb.CreateException;

public class ServiceHomeImpl extends SessionHome implements ServiceHome
{
	public Service create() throws CreateException
	{
		return (Service) createBean( Service.class, new ServiceBean() );
	}
}
