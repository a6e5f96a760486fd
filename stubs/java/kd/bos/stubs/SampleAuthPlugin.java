/*
 * A sample auth plugin: passes a request whose x-sample-key header is the key that the system
 * property sample.key sets (sample-secret by default).
 */
package kd.bos.stubs;

import kd.bos.openapi.kcf.utils.ApiAuthPlugin;
import kd.bos.openapi.security.model.ApiAuthCustomRequestDto;
import kd.bos.service.authorize.model.ApiCommonResult;

public class SampleAuthPlugin implements ApiAuthPlugin {

	@Override
	public ApiCommonResult<?> auth(ApiAuthCustomRequestDto request) {
		if (System.getProperty("sample.key", "sample-secret").equals(request.getHeaders().get("x-sample-key"))) {
			return ApiCommonResult.getSuccessResult(null);
		}
		return ApiCommonResult.getFailResult("401", "x-sample-key is missing or wrong");
	}
}
