package com.fs.is.state;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;
import com.fs.is.user.IUserProfile;
import com.fs.is.user.UserProfileManager;
import com.fs.is.user.exceptions.UserProfileException;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** StateFactory class 
  * 
  */
public class StateFactory 
{
  /** Holds the states */
  private static Hashtable hStates = new Hashtable();
  
  /**
   * Counter kept by the factory.
   */
  private static int iSessions = 0; 
  // Timeout Thread variables
  private static StateFactoryMonitor monitor = null;
  private static TimeoutThread sessionTimeoutThread = null;
  /**
   * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1800000. Applied to states created through ID
   * lookup.
   */
  private static long sessionTimeoutPeriod = 1800000;
  /**
   * The monitor scans once a minute, so a state can outlive its timeout by up to about 60000 ms.
   */
  private static long sessionTimerSleepPeriod = 60000;
  private static final SecureRandom idRandom = new SecureRandom();
  
  /**
    * Returns the states Hashtable.
    */
  protected static Hashtable getStates()
  {
    // Returns the live table itself, and StateFactoryMonitor removes expired entries from it
    // directly.
    return hStates;
  }
  


  /**
    * Get the next ID.
    */
  private static synchronized String getNextID()
  {
    // Same scheme as the State constructor: two sign-cleared random longs joined as decimals.
    return java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE)
        + java.lang.Long.toString(idRandom.nextLong() & java.lang.Long.MAX_VALUE);
  }

  /**
    * getState by State ID
    */
  public static IState getState(String sID, String sConfigfileName) throws Exception
  {
    // The monitor thread is started on the first lookup by ID.
    if (sessionTimeoutThread == null)
    {
      createTimeOutThread();
    }

    IState state = null;

    // A null ID or the literal "0" asks for a new state; any other ID is looked up.
    if (sID == null || sID.equals("0"))
    { 
      // create a new state
      state = createState(sConfigfileName);
      // This ID replaces the constructor's and is the table key, so key and getId agree for states
      // made here.
      String sId = getNextID();
      ((IStatePrivate)state).setId(sId);
      state.setTimeout(sessionTimeoutPeriod);
      // Only states created here enter the table the monitor expires.
      hStates.put(sId,state);
    }
    else
    {
      // return existing state; an unknown or timed-out ID gives null
      state = (IState)hStates.get(sID);
      if (state != null)
        ((IStatePrivate)state).setTimeStamp();
    } 
    return state;
  }

  
  /**
   * Like the configured overload, but always creates a plain State without reading configuration.
   */
  public static IState getState(String sID) 
  {
    if (sessionTimeoutThread == null)
    {
      createTimeOutThread();
    }

    IState state = null;

    if (sID == null || sID.equals("0"))
    { 
      // create a new state
      state = createDefaultState();
      String sId = getNextID();
      ((IStatePrivate)state).setId(sId);
      state.setTimeout(sessionTimeoutPeriod);
      hStates.put(sId,state);
    }
    else
    {
      // return existing state; an unknown or timed-out ID gives null
      state = (IState)hStates.get(sID);
      if (state != null)
        ((IStatePrivate)state).setTimeStamp();
    } 
    return state;
    
  }

  /** Get a State using the HTTPRequest object.
    * If null, create  a new State
    */
  public static IState getState(HttpServletRequest request) throws Exception
  {
    // getSession(false) never creates a session, so the request must already have one.
    HttpSession session = request.getSession(false);
    IState state = null;
    String sAppConfig = "";  // save configuration file name for later use

    state = (IState)session.getAttribute("STATE");
    
    if(state != null) // State Found in Session
    {
      IUserProfile userProfile = (IUserProfile)session.getAttribute("USERPROFILE");
      String sUserid = userProfile.getUserID();
      // The state is dropped only if this header is non-empty, the profile is not Guest, and the
      // IDs differ ignoring case. For example, ABC and abc keep it.
      String sm_user = request.getHeader("sm_user");

      // CHECK if Userids the same and if not clear the State
      if(sm_user != null && sm_user.length() != 0 )
        if(!(sUserid.equalsIgnoreCase("Guest")))
          if(!(sUserid.equalsIgnoreCase(sm_user)))
          {
            // UserID Doesn't Match, Clear the Userprofile
            session.removeAttribute("STATE");
            session.removeAttribute("USERPROFILE");
            // Leaving state null makes the block below build a fresh state, and a fresh profile
            // for the header's user.
            state = null; // cause a creation of a State
            LOG.DEBUG("infrastructure.xml","Clearing State, UserIDs do not equal");
          }
    }

    if(state == null)   // state not found in session
    {
      LOG.DEBUG("infrastructure.xml","Request for New State");

      // get name of applications configuration file from the HTTPRequest object
      sAppConfig = getAppConfig(request); 
  
      // create a new state
      state = createState(sAppConfig); 
      LOG.DEBUG("infrastructure.xml","Saving State in Session");
      // Stored before the profile exists. The catch below removes it again, so a failed profile
      // leaves no state behind.
      session.setAttribute("STATE",state);
      
      // A profile can remain here when only the state was missing; the mismatch branch removes
      // both.
      IUserProfile userProfile = (IUserProfile)session.getAttribute("USERPROFILE"); 

      // Check if UserProfile in Session
      if(userProfile == null) 
      {
        try {
          UserProfileManager profMgr = new UserProfileManager();
          LOG.DEBUG("infrastructure.xml","User Profile Not In Session - Creating");
          userProfile = profMgr.createUserProfile(request,sAppConfig);
          LOG.DEBUG("infrastructure.xml","Putting User Profile in Session");
          session.setAttribute("USERPROFILE",userProfile);
        }
        catch (UserProfileException e)
        {
          LOG.WARNING("infrastructure.xml","AuthorizationException - Removing State from Session");
          // Remove the State Object                   
          session.removeAttribute("STATE");
          // Rethrown after cleanup, so the caller sees the profile failure.
          throw e;
        }
      }
      
      // Populate the State Object
      LOG.DEBUG("infrastructure.xml","State Created - Initializing"); 
      ((IStatePrivate)state).setUserProfile(userProfile);
      ((IStatePrivate)state).setId(session.getId());
    }
  
    // Request-based states carry the HTTP session ID and get no timeout and no table entry.
    return state;
  }
  
  
  /**
    * Removes a state.
    * Example removeState(sID);
    * @param sID
    *
    */
  public static void removeState(String sID)
  {
    LOG.DEBUG("infrastructure.xml","Removing State from Session");
    // Affects only states created by ID; request-based states live in the HTTP session.
    hStates.remove(sID);
  }
  
  private static void createTimeOutThread()
  {
    monitor = new StateFactoryMonitor();
    // The constructor already starts the thread, and start() lets it begin calling the monitor.
    sessionTimeoutThread = new TimeoutThread(monitor, sessionTimerSleepPeriod);
    sessionTimeoutThread.start();
  }     
  
  private static IState createDefaultState()
  {
    LOG.DEBUG("infrastructure.xml","Creating Default State");
    return new State();
  }
  
  private static IState createState(String sConfigFile)
  {
    IState state = null;

    try {
      LOG.DEBUG("infrastructure.xml","Creating State from "+sConfigFile);
      IConfiguration config = ConfigurationFactory.getConfiguration(sConfigFile);
      // The class property of this section names the IStateLoader to use.
      Properties stateProps = config.getProperties("section/component","infrastructure/state");      
      String sStateLoader = stateProps.getProperty("class");
      
      // With no loader configured, the fallback is an in-memory State.
      if(sStateLoader  == null)
      {
        LOG.DEBUG("infrastructure.xml","State not Defined in "+sConfigFile);
        return createDefaultState();
      }
      
      LOG.DEBUG("infrastructure.xml","Creating State using "+sStateLoader);
      // newInstance needs a public no-argument constructor on the loader class.
      Class cStateLoader = Class.forName(sStateLoader);
      IStateLoader sl = (IStateLoader)cStateLoader.newInstance();
      state = sl.getState(stateProps);

    }
    catch(ClassNotFoundException cnf)
    {
      LOG.ERROR("infrastructure.xml", "Error Creating State , ClassNotFoundException ");
      // Any failure, including one thrown by the loader, yields a default State rather than an
      // error.
      state = createDefaultState();
    }
    catch(Throwable t)
    {
      LOG.DEBUG("infrastructure.xml", "Error Creating State - "+t.toString());
      state = createDefaultState();
    }

    return state;
  } 
 
 private static String getAppConfig(HttpServletRequest request) 
 { 
  /* An Applications configuration file name must be placed in the HTTPRequest obejct
	* for example: request.setAttribute("configfile","myapp.xml");
	*
	* This attribute must be stored using this name (configfile). The StateFactory class
	* will search for this attribute to get the name of the applications configuration file.
	*/

  String sAppConfig = (String)request.getAttribute("configfile"); 

  if(sAppConfig == null)
  {
    LOG.WARNING("infrastructure.xml","Configuration File Name Not in HTTPRequest for Web App "+request.getContextPath());
    // Without the configfile request attribute, the framework's own infrastructure.xml is used.
    sAppConfig = "infrastructure.xml"; // fall back to the default configuration file
  }

  return sAppConfig;
  }
}
