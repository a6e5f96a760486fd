package kd.bos.openapi.kcf.spi;

import kd.bos.openapi.security.model.ApiIpInfoDto;

public interface ApiGateService {

	/**
	 * Throws an OpenApiException, HTTP_UNAUTHORIZED, when the app does not allow the IP.
	 */
	boolean checkIP(ApiIpInfoDto ipInfo);
}
