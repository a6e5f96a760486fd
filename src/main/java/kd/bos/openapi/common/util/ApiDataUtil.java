/*
 * Reads the API path and its path variables, which are matrix parameters on the request URI:
 * /kapi/v2/bill;id=7;no=A is the API /v2/bill with the variables id=7 and no=A.
 */
package kd.bos.openapi.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ApiDataUtil {
	private static final String GATEWAY_PREFIX = "/kapi";

	public static String getApiUrl(HttpServletRequest request) {
		String url = request.getRequestURI().replaceAll(";[^/]*", "");
		return url.startsWith(GATEWAY_PREFIX + "/") ? url.substring(GATEWAY_PREFIX.length()) : url;
	}

	public static boolean isPathVarUrl(HttpServletRequest request) {
		return request.getRequestURI().contains(";");
	}

	public static String getPathVarString(HttpServletRequest request) {
		String uri = request.getRequestURI();
		return uri.substring(uri.indexOf(';') + 1);
	}

	public static Map<String, String> getPathVarMap(String pathVarString) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pathVar : pathVarString.split(";")) {
			String[] pair = pathVar.split("=", 2);
			if (pair.length == 2 && StringUtil.isNotEmpty(pair[0])) {
				map.put(pair[0], pair[1]);
			}
		}
		return map;
	}
}
