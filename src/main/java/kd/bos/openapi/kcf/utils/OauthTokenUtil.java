package kd.bos.openapi.kcf.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.openapi.common.util.StringUtil;

public class OauthTokenUtil {

	/**
	 * Empty without an access_token header. A token with no OpenApiAuth type is new-style token
	 * auth, whose account the token service knows.
	 */
	public static Map<String, String> getTokenInfo(Map<String, String> headers) {
		Map<String, String> tokenInfo = new HashMap<>();
		String token = headers.get("access_token");
		if (StringUtil.isEmpty(token)) {
			return tokenInfo;
		}
		tokenInfo.put("access_token", token);
		tokenInfo.put("authType", "1");
		if (StringUtil.isEmpty(headers.get("OpenApiAuth"))) {
			tokenInfo.put("isNewTokenAuth", "1");
		}
		return tokenInfo;
	}
}
