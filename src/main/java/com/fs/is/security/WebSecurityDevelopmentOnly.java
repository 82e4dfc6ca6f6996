package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.log.LOG;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class WebSecurityDevelopmentOnly implements ISecurity
{
	/**
	 *		Authenticates and returns the user's attributes in a Security Token.
	 *		When the sm_user header is missing, the sm_user request parameter is used instead.
	 *		@param	oRequest	An Object wrapper of HTTP Servlets Request.
	 *		
	 *     @return SecurityToken
	 */
	
	public SecurityToken getAttributes(Object oRequest) throws Exception            
	{

        HttpServletRequest request = (HttpServletRequest) oRequest;
        
        String sUserID = null;      //** This is the user's id from siteminder
        String sError = null;
        String sTarget = null;
       
        Command cmdRequest = null;
        Command cmdResponse = null;
        ServiceClient sc = null;
        AuthorizationRequest authreq = null;
        SecurityToken securitytoken = null;
	    XMLConfiguration configmgr = null;

        //** make sure we have a user id

        sUserID = request.getHeader("sm_user");     
        if (sUserID == null)
        {
    							     	
	        LOG.DEBUG("infrastructure.xml", "**********************************************************************");
            LOG.DEBUG("infrastructure.xml", "The WebSecurityDevelopmentOnly class has been used to bypass SiteMinder");
	        LOG.DEBUG("infrastructure.xml", "security. Please notify infrastructure group to replace this class with");
            LOG.DEBUG("infrastructure.xml", "WebSecurity class when in QA or Production");
            LOG.DEBUG("infrastructure.xml", "**********************************************************************");
	        
        	sUserID = request.getParameter("sm_user");            
        }
        
        LOG.DEBUG("infrastructure.xml", "sm_user is -> " + sUserID);
        if ((sUserID != null) && !(sUserID.trim().equals("")) )
        {
        	/**
        	 * Call the Security Service to get the user's roles.
        	 */
        	            
            configmgr = (XMLConfiguration)ConfigurationFactory.getConfiguration("infrastructure.xml");
	        sTarget = configmgr.getAttribute("section", "presentation", "target");
            
	        if ((sTarget == null) || sTarget.equals(""))
            {
	        	sError = this.getClass().getName() + " No verb found in xml config file for security authorization. ";
                throw new AuthorizationException(sError);	        
            }

            
	        //** Call the Authorization Service to get the Security Token
            
            authreq = new AuthorizationRequest();
            authreq.setUserId(sUserID);
            
            cmdRequest = new Command();
            cmdRequest.setConfig("infrastructure.xml");
            cmdRequest.setTarget(sTarget);
            cmdRequest.setVerb("AuthorizationService");
            cmdRequest.setRequest(authreq);
                       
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
	        	sError = this.getClass().getName() + " AuthorizationService service return a null command.";
	        	LOG.DEBUG("infrastructure.xml", sError);
	        	throw new AuthorizationException(sError);
    		}
            securitytoken = (SecurityToken)cmdResponse.getResponse();
            Vector vRoles = securitytoken.getRoles();
            Enumeration e = vRoles.elements();
            while (e.hasMoreElements())
            {
    	        LOG.DEBUG("infrastructure.xml", "Roles from Ldap are -> " + (String)(e.nextElement()));
            }
    	}
        else
        {
        	//** No UserID; throw an exception to setup the web for an access denied page
	        sError = this.getClass().getName() + ": Not Authenticated by siteminder, no userid.";
	        throw new NotAuthenticatedException(sError);        
        }
        return securitytoken;
    }	
}
