/*
 * Stand-in for WebLogic's EJB container, in-process: the base of the home of a session bean,
 * served by the JNDI stand-in (weblogic-jndi.properties names each home). createBean makes the
 * bean, calls its ejbCreate and hands back the remote interface, whose calls run the bean's
 * method of the same name; remove() calls the bean's ejbRemove. Handles and metadata are not
 * served.
 */
package weblogic.ejb;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.SessionBean;

public abstract class SessionHome implements EJBHome
{
	protected EJBObject createBean( Class remote, SessionBean bean ) throws CreateException
	{
		try
		{
			bean.getClass().getMethod( "ejbCreate" ).invoke( bean );
		}
		catch ( Exception e )
		{
			CreateException failure = new CreateException( bean.getClass().getName() + ".ejbCreate: " + e );
			failure.initCause( e instanceof InvocationTargetException ? e.getCause() : e );
			throw failure;
		}
		return (EJBObject) Proxy.newProxyInstance( remote.getClassLoader(), new Class[] { remote },
			( proxy, method, args ) -> {
				switch ( method.getName() )
				{
					case "remove": bean.ejbRemove(); return null;
					case "getEJBHome": return this;
					case "isIdentical": return proxy == args[0];
					case "getHandle": case "getPrimaryKey": throw notServed( method.getName() );
				}
				try
				{
					return bean.getClass().getMethod( method.getName(), method.getParameterTypes() ).invoke( bean, args );
				}
				catch ( InvocationTargetException e )
				{
					throw e.getCause();
				}
			} );
	}

	public EJBMetaData getEJBMetaData() throws RemoteException
	{
		throw notServed( "getEJBMetaData" );
	}

	public HomeHandle getHomeHandle() throws RemoteException
	{
		throw notServed( "getHomeHandle" );
	}

	public void remove( Handle handle ) throws RemoteException
	{
		throw notServed( "remove(Handle)" );
	}

	public void remove( Object primaryKey ) throws RemoteException
	{
		throw notServed( "remove(Object)" );
	}

	private static RemoteException notServed( String member )
	{
		return new RemoteException( member + " is not served by the EJB container stand-in" );
	}
}
