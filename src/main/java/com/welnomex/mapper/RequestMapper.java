package com.welnomex.mapper;

import javax.servlet.http.HttpServletRequest;

/**
 * Customer plug-in (system property am.requestmapper) that maps a servlet request
 * to the request names the data collector reports.
 */
public interface RequestMapper {

	/**
	 * @param servletClassName the class name of the servlet
	 * @param request the HTTP request
	 * @return the mapped request, or null to keep the default names
	 */
	public MappedRequest mapRequest(String servletClassName, HttpServletRequest request);
}
