/*
 * Writes an auth result to the response as UTF-8 JSON serialized by JacksonUtil, leaving the
 * status to the caller.
 */
package kd.bos.openapi.kcf.result;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.util.JacksonUtil;
import kd.bos.service.authorize.model.ApiCommonResult;

public class ResultProcessUtil {

	public static void processAuthResult(HttpServletRequest request, HttpServletResponse response, ApiCommonResult result) {
		// The charset must be set before getWriter is called, or the writer keeps the container's
		// default encoding.
		response.setContentType("application/json;charset=UTF-8");
		try {
			response.getWriter().write(JacksonUtil.toJson(result));
		} catch (IOException e) {
			// A serialize or write failure leaves as UncheckedIOException, which GatewayServer's
			// service does not catch.
			throw new UncheckedIOException(e);
		}
	}
}
