package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.log.LOG;

import javax.servlet.http.HttpServletRequest;

/**
	*	This class implements ISecurity, and uses the SiteMinder request headers to create a security token for the user.
	*   <p>
	*   The user id is taken from the sm_user header and sent, together with the
	*   sm_authdirname header, to the AuthorizationService, which returns the SecurityToken.
	*   </p>
*/

public class WebSecurity implements ISecurity
	{
		/**
		 *		Authenticates and returns the user's attributes in a Security Token.
		 *		@param	oRequest	An Object wrapper of HTTP Servlets Request.
		 *		
		 *     @return SecurityToken
		 */
		public SecurityToken getAttributes(Object oRequest) throws Exception            
		{
	    HttpServletRequest request = (HttpServletRequest) oRequest;
        
        String sUserID = null;      //** This is the user's id from siteminder
        String sPassword = null;    //** No password is read; stays null
        String sAuthDirName = null;
        String sAuthDirNamespace = null;
        String sTarget = null;
        XMLConfiguration configmgr = null;
        Command cmdRequest = null;
        Command cmdResponse = null;
        ServiceClient sc = null;
        SecurityToken securitytoken = null;

        //** make sure we have a user id

        sUserID = request.getHeader("sm_user");            
	    sAuthDirName = request.getHeader("sm_authdirname");
	    sAuthDirNamespace = request.getHeader("sm_authdirnamespace");
        
        LOG.DEBUG("infrastructure.xml", "Password is -> " + sPassword);
        if ((sUserID != null) && !(sUserID.trim().equals("")) )
        {
        	/**
        	 * Call the Security Service to get the user's roles.
        	 */
        	
            configmgr = (XMLConfiguration)ConfigurationFactory.getConfiguration("infrastructure.xml");
            sTarget = configmgr.getAttribute("section", "presentation", "target");
            
            if ((sTarget == null) || sTarget.equals(""))
            {
	        	String sErr = this.getClass().getName() + " No verb found in xml config file for security authorization. ";
                LOG.ERROR("infrastructure.xml", sErr);
	        	throw new AuthorizationException(sErr);	        
            }
            
            //** Call the Authorization Service to get the Security Token
            
            AuthorizationRequest authreq = new AuthorizationRequest();
            authreq.setUserId(sUserID);
            authreq.setAuthDirName(sAuthDirName);
            
            cmdRequest = new Command();
            cmdRequest.setConfig("infrastructure.xml");
            cmdRequest.setTarget(sTarget);
            cmdRequest.setVerb("AuthorizationService");
            cmdRequest.setRequest(authreq);
            
            LOG.DEBUG("infrastructure.xml", "auth dir name is " + sAuthDirName);
            LOG.DEBUG("infrastructure.xml", "auth dir namespace is " + sAuthDirNamespace);
            
            //** Call the Authorization Service to get the user's roles
            
            sc = new ServiceClient();
            try
            {
                cmdResponse = sc.processCommand(cmdRequest);
            }
            catch(Throwable t)
            {
                throw (Exception)t;	        	
            }
    		if (cmdResponse == null)
    		{
	        	String sError = this.getClass().getName() + " AuthorizationService service return a null command.";
	        	LOG.DEBUG("infrastructure.xml", sError);
	        	throw new AuthorizationException(sError);
    		}
            securitytoken = (SecurityToken)cmdResponse.getResponse();
    	}
        else
        {
        	//** No UserID; Exception
        	String sError = this.getClass().getName() + ": Not Authenticated by siteminder, no userid.";
	        LOG.ERROR("infrastructure.xml", sError);
	        throw new NotAuthenticatedException(sError);        	
        }
        return securitytoken;
    }	
}
