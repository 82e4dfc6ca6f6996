package com.fs.is.tags.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * A business interaction that a tag handler runs for a page: it reads its form bean from the
 * request attribute "FormBean" and leaves its results in request attributes.
 */
public interface IBusinessInteraction
{
	public void interact( HttpServletRequest request ) throws Exception;
}
