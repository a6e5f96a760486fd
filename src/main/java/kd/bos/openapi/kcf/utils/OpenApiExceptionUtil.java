package kd.bos.openapi.kcf.utils;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.service.authorize.model.ApiCommonResult;

public class OpenApiExceptionUtil {

	/**
	 * An OpenApiException's code replaces the result's; the code is recorded in the context and
	 * set as the response status.
	 */
	public static void handleAuthException(Throwable e, HttpServletResponse response, ApiCommonResult result) {
		if (e instanceof OpenApiException) {
			result.setErrorCode(((OpenApiException) e).getCode());
		}
		OpenApiAuthContext.getContext().addParamExt("errorCode", result.getErrorCode());
		response.setStatus(Integer.parseInt(result.getErrorCode()));
	}
}
