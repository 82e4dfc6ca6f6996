/*
 * Answers a module request without touching any file: the response names the input with "::POST"
 * appended, so "out.dat" becomes "out.dat::POST", and the same command is returned.
 */
package com.fs.is.datatransform;

import com.fs.is.cmd.Command;
import com.fs.is.cmd.IService;

public class PostTransformModule implements IService
{
    public void PostTransformModule()
    {

    }

    public Command processCommand(Command command) throws Throwable
    {
	DataTransformModuleRequest req = (DataTransformModuleRequest)command.getRequest();
	DataTransformModuleResponse res = new DataTransformModuleResponse();
	res.setOutputFileName(req.getInputFileName() + "::POST");
	command.setResponse(res);
	return command;
    }

}
