/*
 * Holds one implementation each of OpenApiAuthService and ApiGateService, found by ServiceLoader
 * when the class initializes.
 */
package kd.bos.openapi.kcf.spi;

import java.util.ServiceLoader;

public class OpenApiServiceManager {
	/**
	 * With no registered provider next() throws and class initialization fails; with several, the
	 * first the loader finds is used.
	 */
	private static final OpenApiAuthService openApiAuthService = ServiceLoader.load(OpenApiAuthService.class).iterator().next();
	private static final ApiGateService apiGateService = ServiceLoader.load(ApiGateService.class).iterator().next();

	public static OpenApiAuthService getOpenApiAuthService() {
		return openApiAuthService;
	}

	public static ApiGateService getApiGateService() {
		return apiGateService;
	}
}
