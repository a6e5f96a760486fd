/*
 * Stand-in for the config center: the tenants listed under securityLogTenants in stubs/platform.json.
 */
package kd.bos.openapi.common.util;

import kd.bos.stubs.Platform;

public class McConfigUtil {

	public static boolean isSecurityLogOpen(String tenantId) {
		for (com.fasterxml.jackson.databind.JsonNode tenant : Platform.data().path("securityLogTenants")) {
			if (tenant.asText().equals(tenantId)) {
				return true;
			}
		}
		return false;
	}
}
