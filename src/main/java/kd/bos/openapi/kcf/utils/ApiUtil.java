package kd.bos.openapi.kcf.utils;

public class ApiUtil {

	/**
	 * Compares the media type before any ';' parameters, ignoring case.
	 */
	public static boolean isContentType(String expected, String contentType) {
		return contentType != null && expected.equalsIgnoreCase(contentType.split(";")[0].trim());
	}
}
