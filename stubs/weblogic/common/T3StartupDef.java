/*
 * Stand-in for WebLogic's startup class interface (weblogic.common), the members the project
 * calls only. weblogic.Server calls setServices, then startup, for each registered class.
 */
package weblogic.common;

import java.util.Hashtable;

public interface T3StartupDef
{
	public void setServices( T3ServicesDef services );

	public String startup( String name, Hashtable args ) throws Exception;
}
