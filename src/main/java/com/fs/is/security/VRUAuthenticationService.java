package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;

import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class VRUAuthenticationService extends DirectoryService implements IService
{
   final static String sScope = "section/datasource";
   final static String sPattern = "DirectoryServices/LDAP";
   private String sFilter = "";
   private String sFilterRole = "";
   private String sBaseDN = "";
   private String sBaseDNRole = "";
   private String sClassName = "";

   public void VRUAuthenticationService()
   {
   	
	sClassName = this.getClass().getName();
   }//VRUAuthenticationService

   public boolean init(String sConfigFile)
   {
	  boolean bRtn = true;
      Properties   propsTmp;
      XMLConfiguration  xmlConfig=null;
      try
      {
	       xmlConfig = (XMLConfiguration) ConfigurationFactory.getConfiguration(sConfigFile);
      }
      catch( Exception ex)
      {
    	   log(":init error setting config file. " + ex.toString());
    	   bRtn = false;
      }
      try
      {
      	if (bRtn)
      	{
	       	propsTmp = xmlConfig.getProperties(sScope,sPattern);
	       	propsTmp.remove("name");
	       	sBaseDN = propsTmp.getProperty("BaseDN");
	       	sBaseDNRole = propsTmp.getProperty("BaseDN_ROLE");
	       	sFilter = propsTmp.getProperty("FILTER");
	       	sFilterRole = propsTmp.getProperty("FILTER_ROLE");
	       	propsTmp.remove("BaseDN");
	       	propsTmp.remove("BaseDN_ROLE");
	       	propsTmp.remove("FILTER");
	       	propsTmp.remove("FILTER_ROLE");
	       	super.setBaseDN(sBaseDN);
	       	super.setProperties(propsTmp);
      	}
      }
      catch( Exception ex)
      {
         log(":init Exception getInitialContext. " + ex.toString());
         bRtn = false;
      }
		
      return bRtn;
   }//init

  public Command processCommand(Command command)
  {
  	AuthenticationRequest authorizationRequest =
  	    (AuthenticationRequest)command.getRequest();
	
	if (authorizationRequest == null || authorizationRequest.getUserId() == null || authorizationRequest.getPW() == null)   
	{
		command.setException(new com.fs.is.security.AuthorizationException
		(getClass().getName()+":processCommand failed AuthenticationRequest not set properly!"));
	    return command;
	}

	/*
	Look up the user in LDAP by the VRU user id, then authenticate
	with the user id found there and the given password.
	*/
	String sVRUUserId = authorizationRequest.getUserId();
	String sPW = authorizationRequest.getPW();
      		
	try
	{
		if (!init((String) command.getConfig()))
		{
			command.setException(new com.fs.is.security.AuthorizationException
			(getClass().getName()+":connectAsUser failed for User "+sVRUUserId));
			return command;
		}
	    
	    String sFilterVRU = replace(sFilter,"USERID",escapeFilterValue(sVRUUserId));
	    
	   	NamingEnumeration Iter = search(sBaseDN, sFilterVRU);
	    if (Iter == null)
	    {
		    command.setException(new com.fs.is.security.AuthorizationException
			(getClass().getName()+":processCommand No vruuid found for vruuid "+sVRUUserId));
			return command;
	    }
	   	if (! Iter.hasMore())
	   	{
			command.setException(new com.fs.is.security.AuthorizationException
			(getClass().getName()+":processCommand No User found in LDAP for vruuid "+sVRUUserId));
			return command;
	   	}
	    else
	    {
		    SearchResult sr = (SearchResult) Iter.next();
		    if (Iter.hasMore())
		    {
		    	command.setException(new com.fs.is.security.AuthorizationException
				(getClass().getName()+":processCommand BAD DATA IN LDAP. More than one user returned for vruuid "+sVRUUserId));
				return command;
		    }
		    String sUserId = sr.getNameInNamespace();
		    String sUID =  (String) sr.getAttributes().get("uid").get();
		    /* Close the search context before authenticating as the user. */
		    close();
   	    
			if (authentication(sUID, sPW))
		    {
	     		//get the role
	     		
	     		String sFilledFilterRole = replace(sFilterRole,"USERID",escapeFilterValue(sUserId));
				NamingEnumeration Iter2 = search(sBaseDNRole, sFilledFilterRole);
      	        Vector vector = null;
				sr=null;
      			if (Iter2.hasMore())
				{
					vector = new Vector(5);
					while(Iter2.hasMore())
					{
						sr = (SearchResult) Iter2.next();
						vector.add(sr.getAttributes().get("cn").get());
		    		}
				}

		    	SecurityToken results = new SecurityToken();
				results.setUserId(sUID);
				results.setElements(vector);
		    	command.setResponse(results);
			   } 
			 else
			 {
				command.setException(new com.fs.is.security.AuthenticationException
				(getClass().getName()+":processCommand authentication failed for user "+sUID));
			 }
		
  		}
	}
	catch (Throwable th)
	{
  		command.setException(new com.fs.is.security.AuthorizationException(getClass().getName()+":processCommand "+
		 " Authorization failed for User "+sVRUUserId+th.toString()));
  	}


	
	return command;
}

public NamingEnumeration search(String inName, String inFilter) throws NamingException
{
		NamingEnumeration iter = null;
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] attrIDs =
        {
            "uid",
            "cn"
        };
        ctls.setReturningAttributes(attrIDs);
        try
        {
            InitialDirContext ctx = getInitialDirContext();
            if (ctx == null)
                ctx = createInitialContext();
            iter = ctx.search(inName, inFilter, ctls); 
        }
        catch (Exception e)
        {
            log(":search Exception for user "+inFilter +" "+ e.toString());
        }
        catch (Throwable t)
        {
            log(":search Throwable for user "+inFilter +" "+ t.toString());
        }

     	return iter;
    }//search

    /* Escapes the characters that have a special meaning in an LDAP search filter. */
    private static String escapeFilterValue(String sValue)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sValue.length(); i++)
        {
            char c = sValue.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }//escapeFilterValue

    private void log(String sOut)
    {
        System.out.println(sClassName+" "+sOut);
    }//log
}//VRUAuthenticationService
