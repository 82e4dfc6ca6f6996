/*
 * Wraps one cached JNDI directory context built from a Properties environment, with helpers to
 * bind as a user, search, and read or change attributes. setProperties and setBaseDN must run
 * before authentication or any search, since the context is created from those properties on first
 * need and reused afterwards. authentication writes the principal and credentials into that same
 * Properties object, so later contexts bind as the last user checked. Methods that read or edit
 * attributes return false or null when no context exists instead of creating one.
 */
package com.fs.is.security;

import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Rdn;

public class DirectoryService 
{

    private Properties props;
    /**
     * Shared by every method; close sets it back to null, and search or createInitialContext fill
     * it.
     */
    private InitialDirContext ctx;
    private String sClassName;
    private String sBaseDN;
  
    /**
     * Default constructor
     */
    public DirectoryService()
    {
      ctx = null;
      props = null;
      sClassName = this.getClass().getName();
      sBaseDN = "";
    }


    /**
     * Each call builds a new context from props and stores it as the cached one; every failure is
     * logged and rethrown as DirectoryServiceException.
     */
    public InitialDirContext createInitialContext() throws Throwable{
     	try{			  
		// Create the initial directory context
		ctx =  new InitialDirContext(props);
     	} catch (NamingException e) {
        	String sMsg = ":createInitialContext NamingException " + e.toString();
        	log(sMsg);
        	throw new DirectoryServiceException(sClassName + sMsg);
        } catch (Exception e) {
        	String sMsg = ":createInitialContext Exception " + e.toString();
        	log(sMsg);
        	throw new DirectoryServiceException(sClassName + sMsg);
     	} catch (Throwable t){
        	String sMsg = ":createInitialContext Throwable " + t.toString();
        	log(sMsg);
        	throw new DirectoryServiceException(sClassName + sMsg);
     	}
     return(ctx);
    }

    /**
    * @return true if authentication was successful, false otherwise.
    */
    public boolean authentication(String sUserId,String sPassword)
    {

      boolean bRtn = false;

      if(props == null){
         log(":createConnection Environment Properties not initialized!");
         return (bRtn);
      }

      // Any open context is closed first so the check uses a fresh bind; if closing fails the
      // login is reported as failed.
      if(ctx != null){
        if(close()){
           //ok, close successful
        }else{
           return(bRtn);	
        }
      }

     try{
       
       sUserId.trim();
       sPassword.trim();
     
       // An empty id or password fails here, before any bind is attempted.
       if(sUserId.equals("") || sPassword.equals("")){
	  return(bRtn);
       }

       // The id is escaped as a DN value, so with base DN ou=people a user id a,b yields principal
       // uid=a\,b, ou=people.
       String security_principle = "uid=" + Rdn.escapeValue(sUserId) + ", " + sBaseDN;
       props.setProperty("java.naming.security.principal",security_principle);

       props.setProperty("java.naming.security.credentials",sPassword);

       ctx = createInitialContext();

        // Success is simply that a context was created; any exception from the creation returns
        // false.
        if (ctx != null) 
        {
          bRtn = true;
        }

       }catch (Exception e) {
	  log(":connectAsUser Exception for user " + sUserId + " " + e.toString());
          bRtn = false;
       } catch (Throwable t) {
	  log(":connectAsUser Throwable for user " + sUserId + " " + t.toString());
          bRtn = false;
       }

       return (bRtn);

    }

    public InitialDirContext getInitialDirContext(){
      return(ctx);
    }

    public void setProperties(Properties inProps){
      props = inProps;
    }

    public Properties getProperties(){
      return(props);
    }

    public void setBaseDN(String inBaseDN){
      sBaseDN = inBaseDN;
    }

    /**
   * Closes the connection to LDAP	
  */  
    public boolean close(){
	// Close the context when we're done
	if(ctx != null){
        	// The cached context is dropped even when closing throws, so the next search creates a
        	// new one; only that case returns false.
        	try {
                	ctx.close();
			ctx = null;
        	} catch (NamingException ne) {
                	log(":DirectoryService:Cannot close initial context; exception=" 
			    + ne.toString());
  			ctx = null;
			return(false);
        	} 
	}
	return(true);
  }

   /*
   * Input - attribute name, attribute value and the entry name (sCN).
   * Adds the attribute value to the entry.
   */
  public boolean addAttr(String sAttribName,String sAttribValue, String sCN)throws NamingException{
    if(ctx == null){
     return(false);
    }
    
    ModificationItem[] mods = new ModificationItem[1];
    // Adds one value to the attribute on entry sCN; directory errors are thrown to the caller,
    // unlike in updateAttributes.
    mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute(sAttribName, sAttribValue));
  
      ctx.modifyAttributes(sCN, mods);

      return(true);
    }

    public Attributes retrieveAttributes(String sCN,String[] sAttrToLookFor)throws NamingException{
     Attributes answer = null;

     // Returns null without a cached context; otherwise reads only the listed attributes of sCN.
     if(ctx == null){
        log("ProdReg:error searching context in retrieveAttributes. ");
        return(answer);
     }    
     answer = ctx.getAttributes(sCN, sAttrToLookFor); 
     return (answer);
    }   


   /*
   * Input: sCN, attribute name and value pairs 
   *
    If you're updating multiple attributes the attributes are 
    updated atomically. ( either all attributes are updated, or an exception is thrown.)
   */
    public boolean updateAttributes(String sCN,String[][] sAttribNameValuePairs){
      String sAttribName = "";
      String sAttribValue = "";

      if(ctx == null){
         log("updateAttributes connection failed <---> ");
         return(false);
     }
    
     try{
     // Each row is a name and value pair; each becomes a REPLACE, all sent in one modifyAttributes
     // call, and any failure, including a short row, returns false.
     int iNoOfChanges = sAttribNameValuePairs.length;            
     ModificationItem[] mods = new ModificationItem[iNoOfChanges];


     for(int index = 0; index < iNoOfChanges; index++){
       sAttribName = sAttribNameValuePairs[index][0];
       sAttribValue = sAttribNameValuePairs[index][1];
       mods[index] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(sAttribName, sAttribValue));
     }

     
      ctx.modifyAttributes(sCN, mods);
     }catch(Exception e){
         log("updateAttributes failed <---> " + e.toString());
         return(false);
     }

      return(true);

    }
  /**
   * Substitutes every non-overlapping occurrence scanning left to right; replace("(uid=USERID)",
   * "USERID", "u1") gives (uid=u1).
   */
  String replace(String str, String pattern, String replace) 
    {
    int s = 0;
    int e = 0;
    StringBuffer result = new StringBuffer();
    
    while ((e = str.indexOf(pattern, s)) >= 0){
        result.append(str.substring(s, e));
        result.append(replace);
        s = e+pattern.length();
    }
    result.append(str.substring(s));
    return result.toString();
    }

     /**
      * Uses the cached context or creates one, then runs the search; any failure is logged and
      * yields null, so callers must check for null.
      */
     public NamingEnumeration search(String inName, String inFilter, SearchControls ctls)throws NamingException{
	NamingEnumeration iter = null;
        try{
            //first obtain the ctx
            InitialDirContext ctx = this.getInitialDirContext();

            if(ctx == null){
               ctx = this.createInitialContext();
            }

           iter = ctx.search(inName,inFilter,ctls);
        } catch (Exception e) {
	  log(":search Exception for user " + inFilter + " " + e.toString());
        }catch(Throwable t){
	  log(":search Throwable for user " + inFilter + " " + t.toString());
        }

        return (iter);
    }

    private void log(String sOut){
     // Private, so calls from this class print to standard output even on a subclass that has its
     // own log.
     System.out.println(sClassName + " " + sOut);
    }

}
