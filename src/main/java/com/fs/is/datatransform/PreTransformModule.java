package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

/** PreTransformModule answers with the input file name prefixed by "PRE::" without running any conversion.
  */
public class PreTransformModule 
    implements IService
{
	public void PreTransformModule(){}
	public Command processCommand( Command command ) throws Throwable
	{
		DataTransformModuleRequest req = (DataTransformModuleRequest)command.getRequest();
		DataTransformModuleResponse res = new DataTransformModuleResponse();
		// A null input file name gives "PRE::null", because string concatenation renders null as
		// text.
		res.setOutputFileName( "PRE::" + req.getInputFileName() );
		command.setResponse( res );
		return command;
	}
}
