/*
 * Stand-in for the home that WebLogic's EJB container made for the StateSession bean: registered
 * in weblogic-jndi.properties, it creates the project's com.fs.is.EJB.state.StateSessionBean
 * in-process.
 */
package weblogic.ejb;

import com.fs.is.EJB.state.StateSession;
import com.fs.is.EJB.state.StateSessionBean;
import com.fs.is.EJB.state.StateSessionHome;

import javax.ejb.CreateException;

public class StateSessionHomeImpl extends SessionHome implements StateSessionHome
{
	public StateSession create() throws CreateException
	{
		return (StateSession) createBean( StateSession.class, new StateSessionBean() );
	}
}
