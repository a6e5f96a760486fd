package kd.bos.auth.filter.impl;

import java.util.Locale;

import kd.bos.openapi.common.util.ParamCaseInsensitiveUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;

public abstract class AbstractCommonFilter {

	/**
	 * The header of that name, else the query value; case-insensitive keys are stored lowercased in the query map.
	 */
	protected String getParamsFromHeaderAndQuery(String name) {
		OpenApiAuthContext context = OpenApiAuthContext.getContext();
		String value = context.getHeaders().get(name);
		if (StringUtil.isEmpty(value)) {
			String lowerName = name.toLowerCase(Locale.ENGLISH);
			value = context.getQueryMap().get(ParamCaseInsensitiveUtil.isCaseInsensitiveKey(lowerName) ? lowerName : name);
		}
		return value;
	}
}
