/*
 * Contract of an auth step: the gateway passes it the request and response and reads back a
 * HandleResult.
 */
package kd.bos.auth.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.service.authorize.model.ApiCommonResult;

public interface AuthFilter {
	HandleResult<ApiCommonResult> doFilter(HttpServletRequest request, HttpServletResponse response);
}
