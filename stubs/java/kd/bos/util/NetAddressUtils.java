/*
 * Stand-in for the platform's network helper: the client is the first X-Forwarded-For entry, else
 * the remote address.
 */
package kd.bos.util;

import javax.servlet.http.HttpServletRequest;

public class NetAddressUtils {

	public static String getRemoteHost(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded == null || forwarded.trim().isEmpty()) {
			return request.getRemoteAddr();
		}
		return forwarded.split(",")[0].trim();
	}
}
