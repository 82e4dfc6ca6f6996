package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.log.LOG;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class GenericLdapQuery extends DirectoryService implements IService
{
   final static String sScope = "section/datasource";

   String sPattern = "AuthorizationService/";
   private String sFilter = "";
   private String sBaseDN = "";
   private String sClassName = "";
/**
 * Sets the class name used in log messages.
 */
   public void GenericLdapQuery()
   {
	   sClassName = this.getClass().getName();
   }//GenericLdapQuery

/**
 * Initialize the query to LDAP
 * @param sAssociation
 * @return true if the configuration was loaded
 */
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
   	GenLdapQueryRequest request =
   	    (GenLdapQueryRequest)command.getRequest();
	if (request == null)
	{
		String msg = getClass().getName()+":processCommand RequestAttribute is not a String.";
	    log(msg);
	    command.setException(new Exception(msg));
	    return command;
	}

	String sAssociation = request.getAssociation();
	String[] rtnAttrs = request.getRtnAttributes();
	
	String [] sAttribute = request.getRequestAttribute();
	if (sAssociation == null || sAssociation.trim().equals(""))
	{
		String msg = getClass().getName()+":processCommand Request Association string is empty.";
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
	  	if (sAttribute != null && sAttribute.length > 0)
	  	{
	  		for ( int i = 0; i < sAttribute.length ;i++)
	  		{
	  			String sReplace = "USERID"+i;
	  			sFilter = replace(sFilter, sReplace, escapeFilterValue(sAttribute[i]));
	  		}
	  	}
	  	LOG.DEBUG("infrastructure.xml" , sClassName + " Ldap querry is -> " + sFilter);
	  	NamingEnumeration iter = search(sBaseDN, sFilter,rtnAttrs);
	  	if (iter != null)
	  	{
			GenLdapQueryResults results = new GenLdapQueryResults();
	  		results.setResults(iter);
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

  public NamingEnumeration search(String inName, String inFilter,String[] attrIDs) throws NamingException
  {
		NamingEnumeration iter = null;
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        if (attrIDs != null && attrIDs.length > 0)
        {
        	ctls.setReturningAttributes(attrIDs);
        } // should return all if not set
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
        if (sValue == null)
            return null;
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
    	LOG.ERROR("infrastructure.xml" , sClassName + " -> "+sOut);
    }//log

    private void printEnum (NamingEnumeration Iter) throws NamingException
    {
		if (Iter != null && Iter.hasMore())
		{
			SearchResult sr = null;
			while(Iter.hasMore())
			{
				sr = (SearchResult) Iter.next();
				Attributes aResults = sr.getAttributes();
				NamingEnumeration attrbs = aResults.getAll();
				while(attrbs.hasMore())
				{
					Attribute  attribute = (Attribute)attrbs.next();
					System.out.println(attribute.toString());
				}
				System.out.println ("****************");
				
		    }
		}

    }
}//GenericLdapQuery
