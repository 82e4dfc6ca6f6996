/*
 * Resolves, once per user state, which application roles the signed-in user holds and caches them
 * in that state. authorize checks the config file name, finds the request's IState, and returns at
 * once if the AUTHORIZEDAPPROLES attribute is already set. Otherwise it reads the configured role
 * names, asks the state's user profile which of them apply, wraps the resulting Vector in a
 * UserAppProfile and stores it under that attribute. Every failure is logged and thrown as
 * AuthorizationException.
 */
package com.fs.is.security;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.log.LOG;
import com.fs.is.state.IState;
import com.fs.is.state.StateFactory;
import com.fs.is.user.IUserAppProfile;
import com.fs.is.user.IUserProfile;
import com.fs.is.user.UserAppProfile;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AuthSecurity 
{


	public void AuthSecurity()
	{
	}


    public void authorize(HttpServletRequest request,String configfile)throws Exception{
      final String sScope = "section/role";
      final String sPattern = "security/rolenames";
      final String sAuthorizedAppRoles = "AUTHORIZEDAPPROLES";

      try{
       if(configfile == null || configfile.equals("")){
 	    String sError = "security.jsp:  config file must be set as a parameter in web application. ";
	    LOG.ERROR("infrastructure.xml",sError);
            throw new AuthorizationException(sError);
       }
      }catch(Throwable th){
  	    // This also catches the AuthorizationException thrown just above, so that case is rethrown
  	    // as a new one whose message repeats the base text followed by the first exception's text.
  	    String sError = "security.jsp:  config file must be set as a parameter in web application. " + th.toString();
	    LOG.ERROR("infrastructure.xml",sError);
            throw new AuthorizationException(sError);
      }

      IState stateObj = StateFactory.getState(request) ;
      if(stateObj == null){
 	    LOG.ERROR("infrastructure.xml","security.jsp:  State Not found.");
            throw new AuthorizationException("security.jsp:  State Not found. ");
      }

     IUserAppProfile iUserAppProfile = (IUserAppProfile) stateObj.getAttribute(sAuthorizedAppRoles);     
     // A stored profile means roles were already resolved for this state, so the config and
     // profile work below runs only on the first call.
     if(iUserAppProfile == null){

      XMLConfiguration configmgr = (XMLConfiguration) ConfigurationFactory.getConfiguration(configfile);
      Properties roleProperties = configmgr.getProperties(sScope, sPattern);

      if(roleProperties != null){
         // The name key is dropped so only role entries are logged and passed to
         // getAuthorizedAppRoles.
         roleProperties.remove("name");
         LOG.DEBUG("infrastructure.xml","Roles from your config file, " + configfile + ", are ->");
         Enumeration eRoles = roleProperties.elements();
         while(eRoles.hasMoreElements()) {
            LOG.DEBUG("infrastructure.xml",(String)eRoles.nextElement());
         }
      }else{
       String sError = "security.jsp:  roleProperties in xml config file not found for " 
			+ sScope
			+ " and "
			+ sPattern;
	    LOG.ERROR("infrastructure.xml",sError);
            throw new AuthorizationException(sError);
	}
      IUserProfile iuserProfile = stateObj.getUserProfile();
      if(iuserProfile == null){
       String sError = "security.jsp:  State Not found. ";
	    LOG.ERROR("infrastructure.xml",sError);
            throw new AuthorizationException(sError);
      }

      Vector vRoles = iuserProfile.getAuthorizedAppRoles(roleProperties);

         UserAppProfile userAppProfile = new UserAppProfile();
         userAppProfile.initialize(vRoles);
         stateObj.setAttribute(sAuthorizedAppRoles,userAppProfile);   
      }
    }
}
