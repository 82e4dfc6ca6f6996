package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class GetAssociationService extends DirectoryService implements IService
{
   final static String sScope = "section/datasource";

   String sPattern = "AuthorizationService/";
   String sAuthDirNameDefault = "LDAP";
   private String sFilter = "";
   private String sBaseDN = "";
   private String sClassName = "";
   
   public void GetAssociationService(){
   	
	sClassName = this.getClass().getName();
   }

   public boolean init(String sAssociation)
   {
	  boolean bRtn = true;

	  sPattern = "AuthorizationService/" + (sAssociation);

      Properties   propsTmp;
      IConfiguration  xmlConfig=null;
      try
      {
	       xmlConfig = ConfigurationFactory.getConfiguration("infrastructure.xml");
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
	       	sFilter = propsTmp.getProperty("FILTER");
	       	propsTmp.remove("BaseDN");
	       	propsTmp.remove("FILTER");
	       	super.setBaseDN(sBaseDN);
	       	// a context of an earlier association is closed, so the next search opens one with these
	       	// properties
	       	close();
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
   	AssociationRequest request =
   	    (AssociationRequest)command.getRequest();
	if (request == null)
	{
		String msg = getClass().getName()+":processCommand RequestAttribute is not a String.";
	    log(msg);
	    command.setException(new Exception(msg));
	    return command;
	}

   	Serializable oAttribute = request.getRequestAttribute();
   	 String sAssociation = request.getAssociation();
	 if (!(oAttribute  instanceof String))
	 {
		 String msg = getClass().getName()+":processCommand RequestAttribute is not a String.";
	     log(msg);
	     command.setException(new Exception(msg));
	     return command;
	 }
	 
     String sAttribute = (String) oAttribute;
     if (sAttribute.trim().equals("") || sAssociation.trim().equals(""))
     {
     	String msg = getClass().getName()+":processCommand Request string is empty.";
	    log(msg);
	    command.setException(new Exception(msg));
	    return command;
     }
		
     try
     {
    	if (!init(sAssociation))
    	{
    		String msg = getClass().getName()+": initicialization from the config file failed";
	      	log(msg);
	      	command.setException(new Exception(msg));
	      	return command;
	  	}
      	sFilter =  replace(sFilter, "USERID", escapeFilterValue(sAttribute));
		Map map = searchForAccessCode(sFilter);
	  	if (map != null)
	  	{
	  		AssociationResults results = new AssociationResults();
	  		results.setResults((Serializable)map);
	  		command.setResponse(results);
	  	}
	  	else
	  	{		
	  		command.setResponse(null);
	  	}
     }
     catch (Throwable th)
     {
         log(":processCommand Throwable failed for association " + sAttribute);
         log(th.toString());
         command.setException(th);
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
        System.out.println( sOut);
    }

    /** 
    Return a Map that contains uid and cn pairs for every entry matching the filter.
    */
    private Map searchForAccessCode(String sFilter) throws NamingException
     {
		//Analyze the results

		NamingEnumeration Iter = null;
		
		Iter = search(sBaseDN,sFilter);

		Map map = null;
		if (Iter != null && Iter.hasMore())
		{
			map = new HashMap();
			SearchResult sr = null;
			while(Iter.hasMore())
			{
				sr = (SearchResult) Iter.next();
				Attributes aResults = sr.getAttributes();

				Attribute  attribute = aResults.get("uid");
				String sId = (String) attribute.get();

				attribute = aResults.get("cn");
				String sValue = (String) attribute.get();
				
				//Add to map
				map.put(sId,sValue);
		    }
		}

		return map;
	}//searchForAccessCode
	
	 private void printMap(Map printMap)
    {
    	
    	Iterator iter = printMap.keySet().iterator();
    	String currKey = null;
    	String currValue = null;
    	while (iter.hasNext())
    	{
    		currKey = iter.next().toString();
    		if (printMap.get(currKey) == null)
    			currValue = "null";
    		else
    			currValue = printMap.get(currKey).toString();
    			System.out.println (currKey + " / " + currValue);
    	}
    }
}
