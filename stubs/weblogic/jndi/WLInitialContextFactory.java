/*
 * Stand-in for WebLogic's JNDI naming service (weblogic.jndi.WLInitialContextFactory), served
 * in-process: the provider URL is not used. A name is bound by bind/rebind, or on its first
 * lookup from weblogic-jndi.properties on the class path (name=class, created with its no-arg
 * constructor), where the DataSources and EJB homes of the server are registered.
 */
package weblogic.jndi;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory
{
	private static final Hashtable bindings = new Hashtable();

	public Context getInitialContext( Hashtable environment )
	{
		return (Context) Proxy.newProxyInstance( Context.class.getClassLoader(), new Class[] { Context.class },
			( proxy, method, args ) -> {
				String name = args != null && args.length > 0 ? String.valueOf( args[0] ) : null;
				switch ( method.getName() )
				{
					case "lookup": return lookup( name );
					case "bind": case "rebind": bindings.put( name, args[1] ); return null;
					case "unbind": bindings.remove( name ); return null;
					case "getEnvironment": return environment;
					case "close": return null;
					default: throw new OperationNotSupportedException( method.getName() );
				}
			} );
	}

	private static synchronized Object lookup( String name ) throws NamingException
	{
		Object bound = bindings.get( name );
		if ( bound != null )
			return bound;
		try ( InputStream in = WLInitialContextFactory.class.getClassLoader().getResourceAsStream( "weblogic-jndi.properties" ) )
		{
			Properties registered = new Properties();
			if ( in != null )
				registered.load( in );
			if ( registered.getProperty( name ) == null )
				throw new NameNotFoundException( name );
			bound = Class.forName( registered.getProperty( name ).trim() ).getDeclaredConstructor().newInstance();
		}
		catch ( NamingException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			NamingException failure = new NamingException( "Cannot create " + name + ": " + e );
			failure.setRootCause( e instanceof InvocationTargetException ? e.getCause() : e );
			throw failure;
		}
		bindings.put( name, bound );
		return bound;
	}
}
