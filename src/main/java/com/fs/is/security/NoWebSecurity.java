/*
 * Grants a fixed GUEST role when the request carries a GUEST attribute, and otherwise falls back
 * to WebSecurity's normal lookup. The guest id comes from the sm_user header, or from the sm_user
 * parameter when the header is absent.
 */
package com.fs.is.security;

import com.fs.is.log.LOG;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class NoWebSecurity extends WebSecurity implements ISecurity
{

/**
 * This method returns the Attributes of an end-user based on an environment.
 */
  public SecurityToken getAttributes(Object in)
      throws Exception
  {
  	// The input must be an HttpServletRequest, or this cast throws.
  	HttpServletRequest request = (HttpServletRequest)in;

	if (request.getAttribute("GUEST") == null)
	{
  		return super.getAttributes(in);
    }
    else
    {
            LOG.DEBUG("infrastructure.xml" , "**********************************************************************");
            LOG.DEBUG("infrastructure.xml" , "Security Authorization has been bypassed.");
            LOG.DEBUG("infrastructure.xml" , "Allowed in as GUEST.");
            LOG.DEBUG("infrastructure.xml" , "**********************************************************************");
    	String sRole = "GUEST"; 
	    String sm_user = request.getHeader("sm_user");
	    if (sm_user == null)
	    {
	        	LOG.DEBUG("infrastructure.xml" , "No SiteMinder, sm_user header not set");
				sm_user = request.getParameter("sm_user");
	    }
	    // A blank header value is not retried against the parameter, so it fails here too.
	    if (sm_user == null ||sm_user.trim().equals(""))
	    {
	           	LOG.DEBUG("infrastructure.xml" , "No sm_user parameter set.");
                throw new NotAuthenticatedException(this.getClass().getName() + ": Not Authenticated by siteminder, no userid.");
        }
	    // The token's role list becomes exactly one element, GUEST, and replaces the list that the
	    // constructor created.
	    Vector vector = new Vector(1);
		vector.add(sRole);
		SecurityToken securitytoken = new SecurityToken();
		securitytoken.setUserId(sm_user);
		securitytoken.setElements(vector);
		return securitytoken;
	}
   }//getAttributes

  }
