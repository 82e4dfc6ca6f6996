/*
 * Runs a named transformation as up to three chained stages: an optional pre-transform, the main
 * transform and an optional post-transform. Each stage is an IService class loaded by name from
 * configuration. The pre and post class names come from the per-transformation properties in
 * mProps, while the main class comes from the shared DataTransform section. Each optional stage
 * gets a fresh module command, and its result file name is written back into the original request
 * or response for the next stage. A stage that reports an exception ends the chain, and its
 * command is returned.
 */
package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;
import com.fs.is.configuration.ConfigException;
import com.fs.is.configuration.ConfigurationFactory;
import com.fs.is.configuration.IConfiguration;

import java.util.Properties;

public class DataTransformHandler implements IService
{
    /**
     * Per-transformation properties, reloaded on every processCommand call; a null value skips
     * both optional stages.
     */
    private Properties mProps;
    private String     mTransformName;

    public void DataTransformHandler()
    {
	mTransformName = null;
    }

    public Command processCommand(Command command) throws Throwable
    {
	DataTransformRequest req = (DataTransformRequest) command.getRequest();
	mTransformName = req.getTransformationName();
	// mTransformName must be set first, because getProperties builds its lookup key
	// "DataTransform/" plus the name from it.
	mProps = getProperties((String)command.getConfig());

	//Do the Pre transform 
	Command cmd = preTransform(command);
	// A null result means no pre-transform is configured, so the original command goes on
	// unchanged; an error result is the module's own command, not the caller's.
	if ( cmd == null )
	    cmd = command;
	else if (cmd.getException() != null)
	    return cmd;

	//Perform the transform
	cmd = transform(cmd);
	// With no transform class configured, the caller's command is returned and the post stage is
	// skipped.
	if (cmd == null)
	    return command;
	if (cmd.getException()!= null)
	    return cmd;

	//Keep the transformed command in case there is no post transform
	Command actCommand = cmd;

	//Do the post transform
	cmd = postTransform(cmd);
	if ( cmd == null )
	    return actCommand;
	else 
	    return cmd;
	
    }

    private Command transform(Command command) throws Throwable
    {
	Properties props   = getDefaultProperties((String)command.getConfig());

	if ( props == null) return null;

	String transform   = (String)props.get("transform");
	    
	if (transform == null) return null;

	Class implementationClass = Class.forName(transform);
	IService transformImplementation = (IService)implementationClass.newInstance();
	// The returned Command is discarded, so the implementation must record its response or
	// exception on the command it is given.
	transformImplementation.processCommand(command);
	return command;
    }

    private Command postTransform(Command command) throws Throwable
    {
	if (mProps == null) return null;

	String posttransform = (String)mProps.get("posttransform");
	    
	if (posttransform == null) return null;

	Class implementationClass = Class.forName(posttransform);
	IService postTransformImplementation = (IService)implementationClass.newInstance();
	// The module reads the main transform's output file as its input; with PostTransformModule
	// configured, an output "out.dat" comes back as "out.dat::POST" and replaces the response's
	// file name.
	Command cmd = postTransformImplementation.processCommand(createPostTransFormCommand(command));
	if (cmd.getException() != null)
	    return cmd;
	DataTransformModuleResponse res = (DataTransformModuleResponse)cmd.getResponse();

	//Amend the response for the chain
	DataTransformResponse originalRes = (DataTransformResponse)command.getResponse();
	originalRes.setOutputFileName(res.getOutputFileName());
	return command;
    }

    private Command preTransform(Command command) throws Throwable
    {
	if (mProps == null) return null;

	String pretransform = (String)mProps.get("pretransform");
	    
	if (pretransform == null) return null;

	Class implementationClass = Class.forName(pretransform);
	IService preTransformImplementation = (IService)implementationClass.newInstance();
	Command cmd = preTransformImplementation.processCommand(createPreTransFormCommand(command));
	if (cmd.getException() != null)
	    return cmd;
	DataTransformModuleResponse res = (DataTransformModuleResponse)cmd.getResponse();

	//Amend the request for the chain
	DataTransformRequest originalReq = (DataTransformRequest)command.getRequest();
	// The pre module's output becomes the main transform's input file, changing the caller's
	// request object in place.
	originalReq.setInputFileName(res.getOutputFileName());
	return command;
    }

    /**
     * Copies config, security token, target and verb only, so the module command starts with no
     * request, response or exception.
     */
    private Command cloneCommand(Command command)
    {
	Command cmd = new Command();
	cmd.setConfig(command.getConfig());
	cmd.setSecurityToken(command.getSecurityToken());
	cmd.setTarget(command.getTarget());
	cmd.setVerb(command.getVerb());
	return cmd;
    }

    private Command createPreTransFormCommand(Command command)
    {
	Command cmd = cloneCommand(command);

	//Retrieve the original request
	DataTransformRequest originalreq = (DataTransformRequest)command.getRequest();

	//Set the request

	DataTransformModuleRequest req = new DataTransformModuleRequest();
	req.setTransformationName(originalreq.getTransformationName());
	req.setInputFileName(originalreq.getInputFileName());
	// The payload is forwarded only when the request's flag is set; otherwise the module request
	// keeps its flag false and carries no data.
	if (originalreq.isPreTransformData())
	{
	    req.setIsTransformData(true);
	    req.setTransformData(originalreq.getPreTransformData());
	}
	cmd.setRequest(req);

	return cmd;
    }

    private Command createPostTransFormCommand(Command command)
    {
	Command cmd = cloneCommand(command);

	//Retrieve the original request and response
	DataTransformRequest originalreq = (DataTransformRequest)command.getRequest();
	DataTransformResponse originalres = (DataTransformResponse)command.getResponse();

	//Set the request
	DataTransformModuleRequest req = new DataTransformModuleRequest();
	req.setTransformationName(originalreq.getTransformationName());
	// The input here is the main transform's output, read from the response rather than the
	// original request.
	req.setInputFileName(originalres.getOutputFileName());
	if (originalreq.isPostTransformData())
	{
	    req.setIsTransformData(true);
	    req.setTransformData(originalreq.getPostTransformData());
	}
	cmd.setRequest(req);

	return cmd;
    }

    private Properties getProperties(String inConfig) throws ConfigException
    {
	IConfiguration xmlConfig = null;
	Properties     props     = null;
	try
	{
	    xmlConfig = ConfigurationFactory.getConfiguration(inConfig);
	    // Any failure to load this section is rethrown as a ConfigException naming the config file
	    // and transformation.
	    props = xmlConfig.getProperties("section/transformation","DataTransform/"+mTransformName);
	    return props;
	}
	catch (Exception ex)
	{
	    throw new ConfigException(this.getClass().getName() + ":setConfigFactory error setting config file " +
				inConfig + " for dataTransformationName " + mTransformName);
		
	}

    }

    private Properties getDefaultProperties(String inConfig) throws ConfigException
    {
	IConfiguration xmlConfig = null;
	Properties     props     = null;
	try
	{
	    xmlConfig = ConfigurationFactory.getConfiguration(inConfig);
	    props = xmlConfig.getProperties("section","DataTransform");
	    return props;
	}
	catch (Exception ex)
	{
	    throw new ConfigException(this.getClass().getName() + ":setConfigFactory error getting section " +
				      "DataTransform from config file " + inConfig);
	}
    }
}
