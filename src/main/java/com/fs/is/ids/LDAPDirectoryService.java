/*
 * Wraps a JNDI directory context for user entries. The constructor loads a named XML
 * configuration. Each connect method reads the context factory, host URL, referral, authentication
 * scheme and login values from the datasource section of that configuration, puts them into the
 * shared Properties and opens an InitialDirContext. The add, remove and update methods act through
 * that context, so a connect method must run first, and releaseConnection closes it. Every failure
 * that is not passed through is logged and thrown as LDAPServiceException by processException.
 */
package com.fs.is.ids;

import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.ids.exceptions.LDAPServiceException;
import com.fs.is.log.LOG;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.ModificationItem;

public class LDAPDirectoryService
{
  /**
   * Connection environment that the connect methods fill. It is reused, so a later connect
   * overwrites the keys of an earlier one. It is null after the no-argument constructor unless
   * setProperties supplies one.
   */
  private Properties props = null;
  /**
   * Null until a connect method succeeds; the entry operations check it before use, except
   * updateAttributes.
   */
  private InitialDirContext ctx = null;
  /**
   * Section path passed as the first argument to every configuration lookup.
   */
  static final String sScope = "section/datasource";
  /**
   * Entry inside that section that every getter reads. connect(String) rewrites it, so it also
   * changes what later calls to connect() and connectForDelete read.
   */
  private String sPattern = "DBProperties/LDAP" ;
  private XMLConfiguration xmlConfig = null;
  
  /**
   * Leaves xmlConfig null, so any getter, and therefore any connect, fails with
   * LDAPServiceException.
   */
  public LDAPDirectoryService() {}
  
  public LDAPDirectoryService(String sConfigName) throws LDAPServiceException
  {
    try
    {
      this.props = new Properties();
      // processException always throws, so an empty name never reaches the configuration lookup;
      // the Throwable handler below then wraps that exception again.
      if (sConfigName == null || sConfigName.length() == 0)
      processException(":LDAPDirectoryService - Config file name was not supplied in the constructor"); 
      // A configuration of another type fails this cast, and the ClassCastException becomes an
      // LDAPServiceException.
      this.xmlConfig = (XMLConfiguration)
      ConfigurationFactory.getConfiguration( sConfigName );
    }
    catch (Throwable thex)
    {
      processException(":LDAPDirectoryService " + thex);
    }
  }
	
  public void connect() throws LDAPServiceException
  {
    try
    {
		// The first four getters reject a missing or blank value, but the principal and
		// credentials are returned as read and may be null.
		String  sContext = getContext();
		String  sHostURL = getHostURL();
		String  sReferral = getReferral();
		String  sAuth = getAuthorization();
		String	sAdminID = getPrincipal();
		String	sAdminPwd = getCredentials();
		String sServer=null, sSearchBase=null;
    
		props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
  
		props.put(Context.PROVIDER_URL, sHostURL);
		
		int index = sHostURL.lastIndexOf( "/" );
		if ( index <= 0 )
		{
		    // This throws, so no context is opened with a URL that has no search base.
		    processException(":connect Incorrect Host URL:" + sHostURL );
		}
		else
		{
		    sServer = sHostURL.substring( 0, index );
		    sSearchBase = sHostURL.substring(index+1);
		}

		props.put( Context.REFERRAL, sReferral);
		props.put(Context.SECURITY_AUTHENTICATION, sAuth);
		// Builds the login DN from the search base in the URL, for example uid=admin,o=org.
		props.put( Context.SECURITY_PRINCIPAL, "uid="+sAdminID+","+sSearchBase);
		props.put( Context.SECURITY_CREDENTIALS,sAdminPwd);
    

		// Opening the context performs the connection and login; a NamingException here is wrapped
		// by the handler below.
		ctx = new InitialDirContext(props);
        
    }
    catch (Throwable thEx)
    {
        processException(":connectAsAdmin " + thEx);
    }
  }
  public void connect(String sConnectionType) throws LDAPServiceException
  {
    try
    {
		// The argument picks the configuration entry, so "LDAP" reads the same entry as connect().
		// The change persists for all later calls.
		sPattern  = "DBProperties/" + sConnectionType;
		String  sContext = getContext();
		String  sHostURL = getHostURL();
		String  sReferral = getReferral();
		String  sAuth = getAuthorization();
		String	sAdminID = getPrincipal();
		String	sAdminPwd = getCredentials();
		String sServer=null, sSearchBase=null;
    
		props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
  
		props.put(Context.PROVIDER_URL, sHostURL);
		
		int index = sHostURL.lastIndexOf( "/" );
		if ( index <= 0 )
		{
		    processException(":connect Incorrect Host URL:" + sHostURL );
		}
		else
		{
		    sServer = sHostURL.substring( 0, index );
		    sSearchBase = sHostURL.substring(index+1);
		}

		props.put( Context.REFERRAL, sReferral);
		props.put(Context.SECURITY_AUTHENTICATION, sAuth);
		props.put( Context.SECURITY_PRINCIPAL, "uid="+sAdminID+","+sSearchBase);
		props.put( Context.SECURITY_CREDENTIALS,sAdminPwd);
    

		ctx = new InitialDirContext(props);
        
    }
    catch (Throwable thEx)
    {
        processException(":connectAsAdmin " + thEx);
    }
  }
  /**
   * Creates a child entry named uid=<userid>, relative to the context's base, with the given
   * attributes.
   */
  public void addPerson( String userid, BasicAttributes basicattributes )
  throws LDAPServiceException, NameAlreadyBoundException,InvalidAttributeValueException
  {
    try
    {
        // Throws, so createSubcontext is never reached with a null context.
        if (ctx == null)
            processException(":addPerson - Context is null");
        String sUid = "uid=" + userid;
        ctx.createSubcontext( sUid ,basicattributes );
    }
    catch (LDAPServiceException ldapex)
    {
        // Rethrown unchanged so the Throwable handler does not wrap it a second time.
        throw ldapex;
    }
    catch (NameAlreadyBoundException nameex)
    {
        // Logged and then rethrown as the original type, so callers can tell a duplicate uid apart
        // from other failures.
        String sErr = getClass().getName()+ ":addPerson This User Id already exists: " + nameex;
        LOG.ERROR("infrastructure.xml",sErr);
        throw nameex;
    } 
    catch (InvalidAttributeValueException inEx)
    {
        String sErr = getClass().getName()+ ":addPerson This User Id already exists: " + inEx;
        LOG.ERROR("infrastructure.xml",sErr);
        throw inEx;
    } 
    
    catch (Throwable thEx)
    {
        processException(":addPerson " + thEx);
    }
  }
  /**
   * Connects with the delprincipal and delcredentials values, and takes the DN base from the
   * delbase value instead of the URL path.
   */
  public void connectForDelete() throws LDAPServiceException
  {
    try
    {
		String  sContext = getContext();
		String  sHostURL = getHostURL();
		String  sReferral = getReferral();
		String  sAuth = getAuthorization();
		String	sAdminID = getDeletePrincipal();
		String	sAdminPwd = getDeleteCredentials();
		String sSearchBase=getDeleteBase();
		String sServer=null;
    
		props.put(Context.INITIAL_CONTEXT_FACTORY, sContext);
  
		props.put(Context.PROVIDER_URL, sHostURL);
		
		// The URL must still contain a slash past position 0, even though its path part is not
		// used here.
		int index = sHostURL.lastIndexOf( "/" );
		if ( index <= 0 )
		{
		    processException(":connect Incorrect Host URL:" + sHostURL );
		}
		else
		{
		    sServer = sHostURL.substring( 0, index );
		}

		props.put( Context.REFERRAL, sReferral);
		props.put(Context.SECURITY_AUTHENTICATION, sAuth);
		// For example uid=<delprincipal>,<delbase>.
		props.put( Context.SECURITY_PRINCIPAL, "uid="+sAdminID+","+sSearchBase);
		props.put( Context.SECURITY_CREDENTIALS,sAdminPwd);
    

		ctx = new InitialDirContext(props);
        
    }
    catch (Throwable thEx)
    {
        processException(":connectAsAdmin " + thEx);
    }
  }
  /**
   * Deletes the entry uid=<userid> relative to the context, using whichever connect method opened
   * it.
   */
  public void removePerson( String userid)
  throws LDAPServiceException
  {
    try
    {
        if (ctx == null)
            processException(":removePerson - Context is null");
        String sUid = "uid=" + userid;
        ctx.destroySubcontext( sUid );
    }
    catch (LDAPServiceException ldapex)
    {
        throw ldapex;
    }
    
    catch (Throwable thEx)
    {
        processException(":removePerson failed" + thEx);
    }
  }
 
  /**
   * Adds one value to the attribute on entry sCN. AttributeInUseException passes through
   * unchanged, and other failures become LDAPServiceException.
   */
  public void addAttribute( String sAttribName, String sAttribValue,
                            String sCN )
  throws LDAPServiceException,AttributeInUseException
  {
    try
    {
        if (ctx == null)
            processException(":addAttribute - Context is null");
            
       // A single modification, sent as one modifyAttributes request.
       ModificationItem[] mods = new ModificationItem[1];
       mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE,
			new BasicAttribute(sAttribName, sAttribValue));
       ctx.modifyAttributes(sCN,mods);

        
    }
    
   catch (AttributeInUseException aiux) {
        LOG.DEBUG("sullogon.xml",this.getClass().getName() + ": caught AttributeInUseException, throwing...");
       throw aiux;
    }
    catch (LDAPServiceException ldapex)
    {
        throw ldapex;
    }
    
    catch (Throwable thEx)
    {
        processException(":addAttribute " + thEx);
    }
  }  
  
    
  /**
   * Removes the given value of the attribute from entry sCN in one request.
   */
  public void removeAttribute( String sAttribName, String sAttribValue,
                            String sCN )
  throws LDAPServiceException
  {
    try
    {
        if (ctx == null)
            processException(":removeAttribute - Context is null");
            
       ModificationItem[] mods = new ModificationItem[1];
       mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE,
			new BasicAttribute(sAttribName, sAttribValue));
       ctx.modifyAttributes(sCN,mods);
        
    }
    
    catch (LDAPServiceException ldapex)
    {
        throw ldapex;
    }
    
    catch (Throwable thEx)
    {
        processException(":addAttribute " + thEx);
    }
  }  
  /**
   * Each row holds a name at index 0 and a value at index 1, and each row replaces that attribute
   * with the single value. For example, {{"title","X"},{"ou","Y"}} becomes two REPLACE items sent
   * in one request. There is no context check, so calling this before connect turns the
   * NullPointerException into LDAPServiceException.
   */
  public void updateAttributes(String sCN,String[][] sAttribNameValuePairs) throws LDAPServiceException,
  NameNotFoundException    
  {
    String sAttribName="",sAttribValue="";
    try
    {
  
        int iNoOfChanges = sAttribNameValuePairs.length;
        ModificationItem[] mods = new ModificationItem[iNoOfChanges];
        for (int index=0;index<iNoOfChanges;index++)
        {
            sAttribName = sAttribNameValuePairs[index][0];
            sAttribValue = sAttribNameValuePairs[index][1];
            mods[index] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
			new BasicAttribute(sAttribName,sAttribValue));
		    
        }
        // The whole array goes to the directory in a single call.
        ctx.modifyAttributes(sCN,mods);
    }
   catch (NameNotFoundException nameEx){
        // Logged and rethrown as the original type, so callers can detect a missing entry.
        String sErr = getClass().getName() + nameEx;
        LOG.ERROR("infrastructure.xml",sErr);
        throw nameEx;
    }
    
   
    catch (Throwable thEx)
    {
        processException(":updateAttributes " + thEx);
    }
  }
 
  /**
   * Returns the trimmed context-factory class name. A null or blank value raises
   * LDAPServiceException.
   */
  public String getContext() throws LDAPServiceException
  {
    String sContext = null;
    try
    {
        sContext = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "context" );
        if (sContext == null)
            processException(":getContext - Context name was not supplied in the configuration file");
        
        sContext = sContext.trim();
        
        if (sContext.length() == 0)
            processException(":getContext - Context name was not supplied in the configuration file");            
    }
    catch (LDAPServiceException ex)
    {
        // Rethrown so the required-value message is not wrapped again by the handler below.
        throw ex;
    }
    catch (Throwable thEx)
    {
        processException(":getContext " + thEx);
    }
    return( sContext );
  }

  /**
   * Returns the trimmed provider URL. It must be present and non-blank, and connect later checks
   * it for a path.
   */
  public String getHostURL() throws LDAPServiceException
  {
    String sHostURL = null;
    try
    {
        sHostURL = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "hosturl" );
        if (sHostURL == null)
            processException(":getHostURL - HostURL name was not supplied in the configuration file");
        
        sHostURL = sHostURL.trim();
        
        if (sHostURL.length() == 0)
            processException(":getHostURL - HostURL name was not supplied in the configuration file");            
    }
    catch (LDAPServiceException ex)
    {
        throw ex;
    }
    
    catch (Throwable thEx)
    {
        processException(":getHostURL " + thEx);
    }
    return( sHostURL );
  }
  
  /**
   * Returns the trimmed JNDI referral setting. It is required in the same way as the context.
   */
  public String getReferral() throws LDAPServiceException
  {
    String sReferral = null;
    try
    {
        sReferral = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "referral" );
        if (sReferral == null)
            processException(":getReferral - referral was not supplied in the configuration file");
        
        sReferral = sReferral.trim();
        
        if (sReferral.length() == 0)
            processException(":getReferral - referral was not supplied in the configuration file");            
    }
    catch (LDAPServiceException ex)
    {
        throw ex;
    }
    catch (Throwable thEx)
    {
        processException(":getReferral " + thEx);
    }
    return( sReferral );
  }

  /**
   * Returns the trimmed authentication scheme, stored under SECURITY_AUTHENTICATION. It is
   * required.
   */
  public String getAuthorization() throws LDAPServiceException
  {
    String sAuth = null;
    try
    {
        sAuth = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "authentication" );
        if (sAuth == null)
            processException(":getAuthorization - authentication scheme was not supplied in the configuration file");
        
        sAuth = sAuth.trim();
        
        if (sAuth.length() == 0)
            processException(":getAuthorization - authentication scheme was not supplied in the configuration file");            
    }
    catch (LDAPServiceException ex)
    {
        throw ex;
    }
    catch (Throwable thEx)
    {
        processException(":getAuthorization " + thEx);
    }
    return( sAuth );
  }
  
/**
 * Unlike the getters above, this performs no null, blank or trim check, so the raw value or null
 * is returned.
 */
public String getPrincipal() throws LDAPServiceException
  {
    String sAdminID = null;
    try
    {
        sAdminID = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "principal" );
        
    }
    
    catch (Throwable thEx)
    {
        processException(":getPrincipal " + thEx);
    }
    return( sAdminID );
  }
/**
 * Login id used only by connectForDelete; it is returned untrimmed and may be null.
 */
public String getDeletePrincipal() throws LDAPServiceException
  {
    String sAdminID = null;
    try
    {
        sAdminID = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "delprincipal" );
        
    }
    
    catch (Throwable thEx)
    {
        processException(":getPrincipal " + thEx);
    }
    return( sAdminID );
  }
  
  /**
   * Password for connect, returned as read with no check.
   */
  public String getCredentials() throws LDAPServiceException
  {
    String sAdminPwd = null;
    
    try
    {
        sAdminPwd = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "credentials" );
        
    }
    catch (Throwable thEx)
    {
        processException(":getCredentials " + thEx);
    }
    return( sAdminPwd );
  }
/**
 * Password for connectForDelete, returned as read with no check.
 */
public String getDeleteCredentials() throws LDAPServiceException
  {
    String sAdminPwd = null;
    
    try
    {
        sAdminPwd = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "delcredentials" );
        
    }
    catch (Throwable thEx)
    {
        processException(":getCredentials " + thEx);
    }
    return( sAdminPwd );
  }
/**
 * DN base that connectForDelete appends after the uid; it is returned as read.
 */
public String getDeleteBase() throws LDAPServiceException
  {
    String sDelBase = null;
    
    try
    {
        sDelBase = xmlConfig.getAttribute( this.sScope,this.sPattern,
                                              "delbase" );
        
    }
    catch (Throwable thEx)
    {
        processException(":getDeleteBase " + thEx);
    }
    return( sDelBase );
  }
  /**
   * Null before any successful connect; the reference stays set after releaseConnection.
   */
  public InitialDirContext getInitialDirContext()
  {
    return( this.ctx );
  }
  
  /**
   * The connect methods write into whatever map is set here, and a null map makes them fail with
   * LDAPServiceException.
   */
  public void setProperties( Properties inProps )
  {
    this.props = inProps;
  }
  
  public Properties getProperties()
  {
    return( this.props );
  }

  /**
   * Does nothing when not connected. After close, ctx is not cleared.
   */
  public void releaseConnection() throws LDAPServiceException
  {
    try
    {
        if ( ctx != null)
            ctx.close();
    }
    catch(Throwable thex)
    {
      processException(":releaseConnection " + thex);                       
    }
  }
  /**
   * Always throws after logging the class name plus the reason. Callers rely on this so that no
   * code after the call runs.
   */
  private void processException( String sReason) throws LDAPServiceException
  {
    String sErr = getClass().getName()+ sReason;
    LOG.ERROR("infrastructure.xml",sErr);
    throw new LDAPServiceException( sErr );
    
  }
}
