/*
 * Forwards a data request to the archive service. processCommand keeps the config name, verb and
 * target from the incoming command and reads the role and folder from configuration. It has the
 * subclass turn the request into search criteria, then sends a GetResultsSQL command to the
 * archive target through ServiceClient. The Vector that comes back is wrapped in an
 * ArchiveDataResponse and set on the incoming command; setup or call failures are set as its
 * exception instead.
 */
package com.fs.is.ids;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.cmd.ServiceClient;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;
import com.fs.is.ids.exceptions.DataServiceException;
import com.fs.is.ids.exceptions.InvalidSetupException;
import com.fs.is.log.LOG;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

abstract class ArchiveProcessor implements IService {
    protected String  theconfigfile = null;
    protected String theverb = null;
    protected String thetarget= null;
    private String role =null;
    private String folder = null;

    public Command processCommand(Command cmd) {
	theconfigfile=(String)cmd.getConfig();
	theverb=cmd.getVerb();
	thetarget=(String)cmd.getTarget();

	LOG.DEBUG(theconfigfile,"in the process Command of ArchiveProcessor");
	// Must run after the three fields are set, because the config lookup is keyed by them.
	getArchiveRequestParms();

	if (role == null ||folder == null) {
	    Exception theException = new InvalidSetupException("role, or folder not specified in the configfile");
	    cmd.setException(theException);
	    return cmd;
	}
	
	// the command for communicating with the Archive
	Command ArchCmd = new Command();
	
	Vector vresult= null; // put the result in a vector

	DataAccessRequest therequest =(DataAccessRequest) cmd.getRequest();
	Hashtable hsearchcrit = null;
	try {
	    // Any Throwable from building the criteria or calling the archive is logged and returned
	    // on the command rather than thrown.
	    hsearchcrit = ProcessDataRequest(therequest);	
	    Hashtable ArchReq = new Hashtable();
	    ArchReq.put("SEARCH",hsearchcrit);
	    ArchReq.put("ROLE",role);
	    ArchReq.put("FOLDER",folder);
	    ArchCmd.setRequest(ArchReq);	    
	    ArchCmd.setConfig(cmd.getConfig());
	    ArchCmd.setVerb("GetResultsSQL");
	    ArchCmd.setTarget("archive");
	    ServiceClient client= new ServiceClient();
	    ArchCmd= client.processCommand(ArchCmd);
	    vresult= (Vector) ArchCmd.getResponse();
	    
	} catch (Throwable th) {
	    LOG.ERROR(theconfigfile,"exception calling Archive : " + th.toString());
	    cmd.setException(th);
	    return cmd;
	}
	
	cmd.setResponse(new ArchiveDataResponse(vresult));
	return cmd;
    }

    
    abstract Hashtable ProcessDataRequest(DataAccessRequest therequest) throws DataServiceException;
    
    protected void getArchiveRequestParms() {
	try {
	    IConfiguration theconfig= ConfigurationFactory.getConfiguration(theconfigfile);
	    // The verb entry is keyed target/verb, for example archive/Find, and names the data source
	    // whose IDSArchive properties hold foldername and role.
	    String DataSourceName = theconfig.getAttribute("section/verb",thetarget + "/" + theverb,"datasource");
	    Properties ArchiveProps = theconfig.getProperties("section/DataSource","IDSArchive/" + DataSourceName);
	    folder = ArchiveProps.getProperty("foldername");
	    role = ArchiveProps.getProperty("role");
	} catch (ConfigException ConfigErr) {
	    LOG.ERROR(theconfigfile,"Got an error opening the config file: " + ConfigErr.toString()) ;
	}
    }
}
