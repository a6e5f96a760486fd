/*
 * Stand-in for the config center: the tenants listed under securityLogTenants in stubs/platform.json.
 */
package kd.bos.openapi.common.util;

import kd.bos.stubs.Platform;

public class McConfigUtil {

	public static boolean isSecurityLogOpen(String tenantId) {
		return Platform.contains(Platform.data().path("securityLogTenants"), tenantId);
	}
}
