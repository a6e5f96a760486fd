/*
 * Stand-in for the contract that an app's auth plugin fulfils.
 */
package kd.bos.openapi.kcf.utils;

import kd.bos.openapi.security.model.ApiAuthCustomRequestDto;
import kd.bos.service.authorize.model.ApiCommonResult;

public interface ApiAuthPlugin {
	ApiCommonResult<?> auth(ApiAuthCustomRequestDto request);
}
