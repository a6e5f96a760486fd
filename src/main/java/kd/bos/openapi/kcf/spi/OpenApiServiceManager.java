package kd.bos.openapi.kcf.spi;

import java.util.ServiceLoader;

public class OpenApiServiceManager {

	public static OpenApiAuthService getOpenApiAuthService() {
		return ServiceLoader.load(OpenApiAuthService.class).iterator().next();
	}

	public static ApiGateService getApiGateService() {
		return ServiceLoader.load(ApiGateService.class).iterator().next();
	}
}
