package kd.bos.openapi.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ParamCaseInsensitiveUtil {
	// Query keys read in lower case whatever case the caller sent.
	private static final Set<String> keys = new HashSet<>(Arrays.asList("openapiauth", "client_id", "username", "signature"));

	public static boolean isCaseInsensitiveKey(String key) {
		return keys.contains(key);
	}
}
