/*
 * Logs one info line per auth attempt, drawn from the open OpenApiAuthContext, and lists the keys
 * whose values are masked.
 */
package kd.bos.openapi.kcf.utils;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;

public class ApiAuthLogUtil {
	private static final Log log = LogFactory.getLog(ApiAuthLogUtil.class);

	/**
	 * Keys whose values are encoded before they are logged.
	 */
	public static final Set<String> sensitizeFieldSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

	static {
		// The set ignores case, so Access_Token or SIGNATURE match too.
		sensitizeFieldSet.addAll(Arrays.asList("access_token", "signature"));
	}

	public static void writeAuthApiLog(String url, int timeCost) {
		OpenApiAuthContext context = OpenApiAuthContext.getContext();
		// The context must still be open here, and getCurrentCenter must return a center;
		// errorCode is whatever OpenApiExceptionUtil recorded.
		log.info("OpenApi auth log url:{} timeCost:{}ms errorCode:{} ip:{} accountId:{}", url, timeCost,
				context.getParamExt("errorCode"), context.getIp(), context.getCurrentCenter().getAccountId());
	}
}
