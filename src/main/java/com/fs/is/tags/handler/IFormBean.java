package com.fs.is.tags.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * The input of a page form. validate reports a failure in the request attribute "ErrorResponse";
 * the next page is the one to show after the interaction.
 */
public interface IFormBean
{
	public boolean validate( HttpServletRequest request );

	public void setNextPage( String nextPage );

	public String getNextPage();
}
