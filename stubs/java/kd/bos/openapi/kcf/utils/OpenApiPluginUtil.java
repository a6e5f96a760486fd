/*
 * Stand-in for the config center's plugin settings: an account's entry under plugins in
 * stubs/platform.json, an empty map when it has none.
 */
package kd.bos.openapi.kcf.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.stubs.Platform;

public class OpenApiPluginUtil {

	public static Map<String, String> getAuthPluginClass(String key, String accountId) {
		Map<String, String> settings = new HashMap<>();
		Platform.data().path("plugins").path(accountId).fields()
				.forEachRemaining(entry -> settings.put(entry.getKey(), entry.getValue().asText()));
		return settings;
	}
}
