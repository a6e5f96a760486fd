/*
 * Stand-in for the RPC into the app that runs an auth plugin: loads the plugin class in this
 * process and calls it.
 */
package kd.bos.openapi.kcf.utils;

import kd.bos.openapi.security.model.ApiAuthCustomRequestDto;
import kd.bos.service.authorize.model.ApiCommonResult;

public class ApiPluginRpcHelper {

	public static ApiCommonResult<?> authExt(String appId, String pluginClass, ApiAuthCustomRequestDto request)
			throws ReflectiveOperationException {
		ApiAuthPlugin plugin = (ApiAuthPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
		return plugin.auth(request);
	}
}
