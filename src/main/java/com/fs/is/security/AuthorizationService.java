/*
 * Looks up a user's roles in an LDAP directory and answers a Command with a SecurityToken holding
 * them. Each processCommand call re-runs init against the command's config file, which loads the
 * base DNs and search filter and hands the remaining properties to DirectoryService as the JNDI
 * environment. It then picks a base DN from the request's directory name, fills the user id into
 * the filter, collects every afsrole value found, and for WinNT directory names also copies name
 * and email. Results and failures travel back in the same Command object rather than as thrown
 * exceptions.
 */
package com.fs.is.security;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.XMLConfiguration;
import com.fs.is.log.LOG;

import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class AuthorizationService extends DirectoryService implements IService 
{

    /**
     * Config location of the directory settings; init reads BaseDN, BaseDN1, BaseDN2 and FILTER
     * from here and passes every other key on as connection properties.
     */
    final static String sScope = "section/datasource";
    String sPattern = "AuthorizationService/RoleAttribute" ;
    private String sFilter;
    private String sBaseDN ;
    private String sBaseDN1 ;
    private String sBaseDN2 ;
    private String sClassName ;
    /**
     * True only while handling a request whose directory name starts with WinNT; it makes
     * processCommand fetch the extra person attributes.
     */
    private boolean bInternalPerson;
    
    public AuthorizationService(){
      sFilter = "" ;
      sBaseDN = "";
      sBaseDN1 = "";
      sBaseDN2 = "";
      sClassName = "";
      bInternalPerson = false;
      sClassName = this.getClass().getName();
    }

    /**
    * Initializes this instance of AuthorizationService
    */   
    public boolean init(String sConfigFile){

       // Stays true only if the configuration loads and the property block is found; a false
       // result makes processCommand fail before searching.
       boolean bRtn = true;
       XMLConfiguration xmlConfig = null;
       try{  
       xmlConfig = (XMLConfiguration)ConfigurationFactory.getConfiguration( sConfigFile);
       }catch(Exception ex){       
           log(":init error setting config file. " + ex.toString());
	   bRtn = false;
       }

      try{  
      if(bRtn){
          Properties propsTmp = xmlConfig.getProperties(sScope,sPattern);

   
      
          if (propsTmp != null && propsTmp.size() > 0){
             propsTmp.remove("name");

             sBaseDN = propsTmp.getProperty("BaseDN");
             sBaseDN1 = propsTmp.getProperty("BaseDN1");
             sBaseDN2 = propsTmp.getProperty("BaseDN2");

             sFilter = propsTmp.getProperty("FILTER");

	     // The settings keys, like name above, are removed so only connection properties reach the
	     // JNDI environment handed to DirectoryService.
	     propsTmp.remove("BaseDN");
	     propsTmp.remove("BaseDN1");
	     propsTmp.remove("BaseDN2");

	     propsTmp.remove("FILTER");

             //DirectoryService constructors
             super.setBaseDN(sBaseDN);
             // The parent's base DN and environment are replaced on every init, and sFilter is
             // reassigned here, replacing the value substituted by the previous request.
             super.setProperties(propsTmp);
                                                           
          }else{
           // A missing or empty block leaves the fields from the previous init in place but
           // returns false.
           log(":init config propertes not found for config file " + sConfigFile );
           log("Can't find in config file the following: Scope and Pattern: "
               + sScope + " " + sPattern);
           log("GET THE LATEST infrastructure.xml!");
          
           bRtn = false;
          }
      }
      }catch(Exception ex){
         log(":init Exception getInitialContext. " + ex.toString());         
	 bRtn = false;
      }
      return(bRtn);

    }

    /**
    * IService interface impl
    */   
    public Command processCommand(Command command)
    {
           final AuthorizationRequest request = (AuthorizationRequest)command.getRequest();
           String sUserId;
           String sAuthDirName;
           NamingEnumeration Iter; 
            
           // A missing request or user id is reported on the command without touching the
           // directory.
           if(request != null && request.getUserId() != null){
            sUserId = request.getUserId();
            sAuthDirName = request.getAuthDirName();
           }else{
           	command.setException(new AuthorizationException(this.getClass().getName() +
					       ":processCommand failed SecurityToken not set properly!"));
		return (command);
           }	

           try{
               // The command's config object must be the config file name; init failure ends the
               // request with an AuthorizationException.
               if(!init((String)command.getConfig())){
                   command.setException(new AuthorizationException(this.getClass().getName() +
					           ":connectAsUser failed for User "
                                                   + sUserId ));
		   return(command);
               }
               // set again below for a WinNT directory name only, so no earlier request's value stays
               bInternalPerson = false;
                 
               if( sAuthDirName != null && !sAuthDirName.equals("")){           

                // For example, directory name WinNT-x selects BaseDN1 and marks an internal
                // person, any other non-empty name selects BaseDN2, and null or empty keeps the
                // BaseDN from init.
                if(sAuthDirName.startsWith("WinNT")){
                 sBaseDN = sBaseDN1;
                 bInternalPerson = true;
                }else{
                 sBaseDN = sBaseDN2;
                }
               }else{ //use default BaseDN
                 sBaseDN = sBaseDN;
               }

              LOG.DEBUG("infrastructure.xml","Authorization BaseDN Type is -> " + sBaseDN);
              // The user id is escaped first, so a filter (uid=USERID) with user j(x becomes
              // (uid=j\28x) and special characters are matched literally.
              sFilter = replace(sFilter,"USERID",escapeFilterValue(sUserId));
              // search returns null instead of throwing when the directory cannot be used, which
              // ends in the No roles found branch below.
              Iter = search(sBaseDN,sFilter);
              
              Vector vector = new Vector();
              
              if(Iter != null && Iter.hasMore()){
               SearchResult sr = null;
               while(Iter.hasMore()) {
                   sr = (SearchResult)Iter.next();
                Attributes attribs = sr.getAttributes();
                   // Every value of every returned attribute is collected, not just the first;
                   // only afsrole is requested, and empty strings are skipped.
                   for (NamingEnumeration allAttr = attribs.getAll(); allAttr.hasMore();){
                    Attribute attrib = (Attribute)allAttr.next();
                      for (NamingEnumeration allAttrRoles = attrib.getAll(); allAttrRoles.hasMore();){
                	String role = (String) allAttrRoles.next();
			
			if(role.length()>0){
 		     	     LOG.DEBUG("infrastructure.xml","Attr Roles from Ldap are -> " + role);
 		     	     vector.add(role);
			}
                      }
                  }
                }


               if(vector.size()>0){ 
                SecurityToken  results = new SecurityToken();
                results.setUserId(sUserId);
                results.setElements(vector);
                // Person details are added only for WinNT directory names, and if their lookup
                // fails the token still carries its roles.
                if (bInternalPerson){
                    setInternalPersonAttributes(results,sUserId);
                }
                command.setResponse(results);	
               }else{
            	command.setException(new NotAuthorizedException(this.getClass().getName() +
					       ":processCommand " +
					       " Authorization failed for User " + sUserId + " No roles found. "));
               }
              }else{
                // Reached when the search found no entries or failed, so both look like a user
                // with no roles.
                command.setException(new NotAuthorizedException(this.getClass().getName() +
	         ":processCommand " + " Authorization failed for User " + sUserId +  " No roles found. "));
               }
          }catch (Throwable th){
              // Any other failure, such as a role value that is not a String, becomes an
              // AuthorizationException on the command instead of propagating.
              command.setException(new AuthorizationException(this.getClass().getName() +
					       ":processCommand " +
					       " Authorization failed for User " + sUserId + " " + th.toString()));
          }
           
    return (command);
    }

    /**
     * Escapes LDAP filter special characters in a value.
     */
    private static String escapeFilterValue(String value){
      // Replaces characters that have meaning in an LDAP search filter with a backslash and two
      // hex digits; for example a*b becomes a\2ab and x\y becomes x\5cy.
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < value.length(); i++){
        char c = value.charAt(i);
        switch(c){
          case '\\': sb.append("\\5c"); break;
          case '*': sb.append("\\2a"); break;
          case '(': sb.append("\\28"); break;
          case ')': sb.append("\\29"); break;
          case '\0': sb.append("\\00"); break;
          default: sb.append(c);
        }
      }
      return sb.toString();
    }

    /**
     * Subtree search under inName that asks only for afsrole; a context is created first if none
     * is cached, and any failure is logged and returned as null rather than thrown.
     */
    public NamingEnumeration search(String inName, String inFilter)throws NamingException{
	NamingEnumeration iter = null;
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String[] attrIDs = {"afsrole"};
        ctls.setReturningAttributes(attrIDs);

        try{
            //first obtain the ctx
            InitialDirContext ctx = this.getInitialDirContext();

            if(ctx == null){
               ctx = this.createInitialContext();
            }

           iter = this.search(inName,inFilter,ctls);
        } catch (Exception e) {
	  log(":search Exception for user " + inFilter + " " + e.toString());
        }catch(Throwable t){
	  log(":search Throwable for user " + inFilter + " " + t.toString());
        }

        return (iter);
    }


     public NamingEnumeration retrieveUserAttributes(String inName, String inFilter)throws NamingException{
	NamingEnumeration iter = null;
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Same search shape as search, but returning the name and email attributes used by
        // setInternalPersonAttributes.
        String[] attrIDs = {"givenname","sn","email"};
        ctls.setReturningAttributes(attrIDs);

        try{
            //first obtain the ctx
            InitialDirContext ctx = this.getInitialDirContext();

            if(ctx == null){
                ctx = this.createInitialContext();
            }

           iter = this.search(inName,inFilter,ctls);

        } catch (Exception e) {
	  log(":search Exception for user " + inFilter + " " + e.toString());
        }catch(Throwable t){
	  log(":search Throwable for user " + inFilter + " " + t.toString());
        }

    
      return(iter);
    }

    private void setInternalPersonAttributes(SecurityToken results,String sUserId){
        NamingEnumeration attribsIter ; 
        SearchResult searchresults;
       
        try{ 
            // Reuses the base DN and the already substituted filter from processCommand, so it
            // looks at the same user, and reads only the first matching entry.
            attribsIter = retrieveUserAttributes(sBaseDN,sFilter);

            if(attribsIter != null && attribsIter.hasMore()){
                searchresults = (SearchResult)attribsIter.next();
                Attributes attribs = searchresults.getAttributes();
    
 
                Attribute aFirstName = attribs.get("givenname");
                if(aFirstName != null){
                    String sFirstName = (String)aFirstName.get();
                    // Each attribute is copied only when present and non-empty; a missing or empty
                    // one is simply skipped.
                    if(sFirstName != null && sFirstName.length() != 0){
                        results.setFirstName( sFirstName);
                     }
                }  
 
                Attribute aLastName = attribs.get("sn");
                if(aLastName != null){
                    String sLastName = (String)aLastName.get();
                    if(sLastName != null && sLastName.length() != 0){  
                        results.setLastName(sLastName);
                    }
                }


                Attribute aEmail = attribs.get("email");
                if(aEmail != null){
                    String sEmail = (String)aEmail.get();
                    if(sEmail != null && sEmail.length() != 0){  
		      results.setEmail( sEmail );
		    }
                }

                // The token is marked internal only when a matching entry was found; a failure
                // above is logged and leaves it unmarked.
                results.setInternalPerson();

            }
    
       } catch (Throwable thEx) {
	   log(":setInternalPersonAttributes Throwable for user: " + sUserId + " " + thEx.toString());
       }

    }


    private void log(String sOut){
     // Unlike DirectoryService's own private log, which prints to standard output, this class's
     // messages go to the error log.
     LOG.ERROR("infrastructure.xml",sClassName + " " + sOut);
    }

}
