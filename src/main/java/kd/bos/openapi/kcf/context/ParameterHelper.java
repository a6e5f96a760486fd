package kd.bos.openapi.kcf.context;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import kd.bos.openapi.kcf.utils.ApiUtil;

public class ParameterHelper {

	/**
	 * The first value of each header, in a map whose get ignores case.
	 */
	public static Map<String, String> getHttpHeadersCaseInsensitive(HttpServletRequest request) {
		Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Enumeration<String> names = request.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			headers.putIfAbsent(name, request.getHeader(name));
		}
		return headers;
	}

	/**
	 * True for form, multipart or no Content-Type; false for JSON.
	 */
	public static boolean isCommmonParameter(HttpServletRequest request) {
		return !ApiUtil.isContentType("application/json", request.getContentType());
	}
}
