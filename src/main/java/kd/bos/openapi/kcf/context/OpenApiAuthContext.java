/*
 * Collects per-request open API authentication state and binds it to the current thread. The
 * constructor reads language, path variables, headers, query string, token info, body and form
 * fields, picks the data center account, and then registers the instance. Filters read it back
 * through getContext, and createCustomRequestDto packages it for auth plugins. Parameters from
 * path, body and form go into contextMap, with their names in parametersList in the order added.
 * close clears those two collections and removes the thread binding; otherwise the instance stays
 * attached to the thread.
 */
package kd.bos.openapi.kcf.context;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.constant.ResSystemType;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.JacksonUtil;
import kd.bos.openapi.common.util.McConfigUtil;
import kd.bos.openapi.common.util.ParamCaseInsensitiveUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.spi.OpenApiServiceManager;
import kd.bos.openapi.kcf.utils.ApiAuthLogUtil;
import kd.bos.openapi.kcf.utils.ApiUtil;
import kd.bos.openapi.kcf.utils.OauthTokenUtil;
import kd.bos.openapi.security.model.ApiAuthCustomRequestDto;
import kd.bos.service.authorize.model.AuthTypeEnum;
import kd.bos.util.NetAddressUtils;

public class OpenApiAuthContext {
	
	private static Log log=LogFactory.getLog(OpenApiAuthContext.class);

	/**
	 * One context per thread: set at the end of construction, read by getContext, removed by
	 * close.
	 */
	private static final ThreadLocal<OpenApiAuthContext> threadLocal = new ThreadLocal<>();

	/**
	 * Filled by addParameter from path variables, the parsed body under "Request.Arg0", and form
	 * fields.
	 */
	private Map<String, Object> contextMap = new HashMap<>();

	/**
	 * Names in insertion order; a name added twice appears twice.
	 */
	private List<String> parametersList = new ArrayList<>();

	/**
	 * Replaced in initParams by the case-insensitive header map; the lookup of the auth type uses
	 * a lowercased key.
	 */
	private Map<String, String> headers = new HashMap<>();

	/**
	 * api请求body
	 */
	@JsonIgnore
	@JSONField(serialize = false)
	private String body;

	/**
	 * api请求 queryString
	 */
	private String queryString;

	/**
	 * api请求
	 */
	@JsonIgnore
	@JSONField(serialize = false)
	private HttpServletRequest request;
	/**
	 * api响应
	 */
	@JsonIgnore
	@JSONField(serialize = false)
	private HttpServletResponse response;

	/**
	 * HTTP_HEADER 中获取Accept-Language属性
	 */
	private Lang lang;

	/**
	 * api请求 数据中心
	 */
	@JsonIgnore
	@JSONField(serialize = false)
	private Account currentCenter;

	/**
	 * api请求 客户端ip信息
	 */
	private String ip;

	/**
	 * Assigned from the resolved data center as the last step of initParams.
	 */
	private String tenantId;

	/**
	 * 扩展参数
	 */
	private Map<String, Object> paramExt = new HashMap<>();

	/**
	 * API请求 queryMap
	 */
	private Map<String, String> queryMap = new HashMap<>();

	/**
	 * token 信息
	 */
	private Map<String, String> tokenInfo = new HashMap<>();

	/**
	 * 从当前请求读取参数
	 */
	public static OpenApiAuthContext getInstance(final HttpServletRequest request, HttpServletResponse response) {
		// Construction also binds the instance to the current thread; a second call on the same
		// thread replaces the earlier binding.
		return new OpenApiAuthContext(request, response);
	}

	private OpenApiAuthContext(final HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// Binding happens only after initParams succeeds. If no data center is found, the
		// exception leaves this instance unbound.
		initParams();
		threadLocal.set(this);
	}

	/**
	 * 初始化参数
	 */
	private void initParams() {
		// A missing or empty Accept-Language falls back to zh_CN.
		String headerLang = request.getHeader("Accept-Language");
		if (StringUtil.isNotEmpty(headerLang)) {
			this.lang = Lang.from(headerLang);
		} else {
			this.lang = Lang.from("zh_CN");
		}

		// Path variables are added first, so they lead parametersList.
		if (ApiDataUtil.isPathVarUrl(request)) {
			this.updatePathVarContent(request);
		}

		headers = ParameterHelper.getHttpHeadersCaseInsensitive(request);
		queryString = request.getQueryString();
		if (StringUtil.isNotEmpty(queryString)) {
			updateQueryMap(queryString);
		}

		// 获取tokenInfo
		this.tokenInfo = OauthTokenUtil.getTokenInfo(headers);
		boolean isGetBody = false;
		// The request context's account is the fallback and is replaced only by a non-empty
		// preAccountId.
		String accountId = RequestContext.get().getAccountId();
		String preAccountId = null;
		String authUrl = ApiDataUtil.getApiUrl(request);
		// OAuth2 URLs always read the body. The account comes from the header or query first, then
		// from the body map's "accountId", then from the request context; for example, body
		// {"accountId":"A1"} with no header or query gives "A1".
		if (authUrl.startsWith("/oauth2/")) {
			isGetBody = true;
			this.updateBodyContent(request);
			preAccountId = this.getAccountId();
			if (StringUtil.isEmpty(preAccountId)) {
				Object bodyParam = this.contextMap.get("Request.Arg0");
				if (bodyParam instanceof Map) {
					Map<String, Object> requestMap = (Map) bodyParam;
					preAccountId = requestMap.get("accountId") == null ? accountId
							: String.valueOf(requestMap.get("accountId"));
				}
			}
		} else {
			String authType = headers.get("OpenApiAuth".toLowerCase(Locale.ENGLISH));
			// The body is read for auth types 2, 5 and 6, or when a signature appears in either
			// the headers or the query.
			isGetBody = "2".equals(authType) || "5".equals(authType)
					|| "6".equals(authType);
			String signature = headers.get("signature");
			String querySignature = queryMap.get("signature");
			if (StringUtil.isNotEmpty(signature) || StringUtil.isNotEmpty(querySignature)) {
				isGetBody = true;
			}
			// New-style token auth resolves the account through the token service. Other valid
			// auth types take it from the header or query.
			if ("1".equals(tokenInfo.get("authType"))
					&& "1".equals(tokenInfo.get("isNewTokenAuth"))) {
				// 通过 token 获取accountId
				preAccountId = OpenApiServiceManager.getOpenApiAuthService()
						.getAccountIdByToken(tokenInfo.get("access_token"));
			} else if (AuthTypeEnum.isValid(authType)) {// 验签取请求的accountId
				preAccountId = this.getAccountId();
			}
			if (isGetBody) {
				this.updateBodyContent(request);
			}
		}
		accountId = StringUtil.isNotEmpty(preAccountId) ? preAccountId : accountId;
		// Form fields are added after the body, so their names follow "Request.Arg0" in
		// parametersList.
		if (ParameterHelper.isCommmonParameter(request)) {
			this.updateFormContent(request);
		}
		this.ip = NetAddressUtils.getRemoteHost(request);
		// 打印相关日志可配置
		this.logInfo(accountId, isGetBody);

		// A failed lookup and a null account both end in HTTP_BAD_REQUEST; the null case has empty
		// detail.
		try {
			this.currentCenter = AccountUtils.getAccountById(accountId);
		} catch (Exception e) {
			log.error(" getAccountOrDefault error:" + e.getMessage(),e);
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST,
					String.format(ResManager.loadKDString("获取数据中心异常 error - %1$s", "OpenApiAuthContext_0",
							ResSystemType.KCF.getType(), new Object[0]), e.getMessage()), new Object[]{e});
		}
		if (this.currentCenter == null) {
			throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST,
					String.format(ResManager.loadKDString("获取数据中心异常 error - %1$s", "OpenApiAuthContext_0",
							ResSystemType.KCF.getType(), new Object[0]), ""), new Object[0]);
		}
		this.tenantId = this.currentCenter.getTenantId();
	}

	/**
	 * 生成自定义认证Request
	 */
	public ApiAuthCustomRequestDto createCustomRequestDto() {
		// currentCenter is non-null here because initParams rejects a missing one. bodyMap is null
		// unless the body was parsed as a JSON object.
		ApiAuthCustomRequestDto dto = new ApiAuthCustomRequestDto(headers, body, queryMap, queryString,
				ApiDataUtil.getApiUrl(request));
		dto.setAccountId(currentCenter.getAccountId());
		dto.setTenantId(tenantId);
		dto.setIp(ip);
		Object bodyParam = contextMap.get("Request.Arg0");
		dto.setBodyMap(bodyParam instanceof Map ? (Map) bodyParam : null);
		return dto;

	}

	/**
	 * 按参数保存被验签参数
	 */
	private void addParameter(String key, Object value) {
		// No de-duplication: a repeated key keeps the latest value in the map but is listed twice.
		parametersList.add(key);
		contextMap.put(key, value);
	}

	/**
	 * 更新路径位置参数值
	 */
	private void updatePathVarContent(HttpServletRequest request) {
		String pathStr = ApiDataUtil.getPathVarString(request);
		if (StringUtil.isEmpty(pathStr)) {
			return;
		}
		Map<String, String> map = ApiDataUtil.getPathVarMap(pathStr);
		if (map == null) {
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			addParameter(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 保存表单内容，表单参数值转为object请求参数
	 */
	private void updateFormContent(HttpServletRequest request) {
		// A single value is stored as a String and several as a String[]; for example, a=1&a=2
		// stores ["1","2"]. Fields with no values are skipped.
		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			final String fieldName = paramNames.nextElement();
			String[] fieldValues = request.getParameterValues(fieldName);
			if (CollectionUtil.isEmpty(fieldValues)) {
				continue;
			}
			if (fieldValues.length == 1) {
				addParameter(fieldName, fieldValues[0]);
			} else {
				addParameter(fieldName, fieldValues);
			}
		}
	}

	/**
	 * 保存json请求参数
	 */
	private void updateBodyContent(HttpServletRequest request) {
		// Lines are rejoined with "\r\n", so "{\n}" becomes "{\r\n}\r\n". On a read error, the
		// error is logged and whatever was read so far is kept.
		StringBuilder sb = new StringBuilder();
		try (InputStream is = request.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
				BufferedReader br = new BufferedReader(isr);) {
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str);
				sb.append("\r\n");
			}
		} catch (Exception e) {
			log.error("---------OpenApiAuthContext.updateBodyContent error:" + e.getMessage(),e);
		}
		this.body = sb.toString();
		// Only a non-null parse result is stored, so an unparsable JSON body leaves "Request.Arg0"
		// absent.
		Object paraValue = getJsonData(this.body);
		if (paraValue != null) {
			this.addParameter("Request.Arg0", paraValue);
		}

	}

	/**
	 * 将json请求参数转换对象
	 */
	private Object getJsonData(String objValue) {
		Object result = null;
		try {
			// A missing Content-Type is treated like JSON. Other types keep the raw string, and
			// parse errors are logged and yield null.
			String contentType = request == null ? "" : request.getHeader("Content-Type");
			if (StringUtil.isEmpty(contentType)) {
				result = JacksonUtil.readValue(objValue, Object.class);
			} else if (ApiUtil.isContentType("application/json", contentType)) {
				result = JacksonUtil.readValue(objValue, Object.class);
			} else {
				result = objValue;
			}
		} catch (Exception ex) {
			log.error("---------OpenApiAuthContext.getJsonData error:" + ex.getMessage(),ex);
		}
		return result;
	}

	// 填入真实的参数数据
	private void updateQueryMap(String queryString) {
		if (StringUtil.isNotEmpty(queryString)) {
			// Splits on & and =. Pieces without exactly one "=", such as "flag" or "a=b=c", are
			// dropped, values are not URL-decoded, and a repeated key keeps its last value.
			String[] queryStrings = this.queryString.split("&");
			if (queryStrings != null && queryStrings.length > 0) {
				for (String queryStr : queryStrings) {
					if (StringUtil.isNotEmpty(queryStr)) {
						String[] queryParam = queryStr.split("=");
						if (queryParam.length == 2 && StringUtil.isNotEmpty(queryParam[0])) {
							String queryKey = queryParam[0];
							// Only keys in the case-insensitive set are lowercased; other keys
							// keep their case.
							if (ParamCaseInsensitiveUtil.isCaseInsensitiveKey(queryKey.toLowerCase(Locale.ENGLISH))) {
								queryKey = queryKey.toLowerCase(Locale.ENGLISH);
							}
							queryMap.put(queryKey, queryParam[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取accountId
	 */
	private String getAccountId() {
		// A header value takes precedence over the query parameter of the same name.
		String accountId = headers.get("accountId");
		if (StringUtil.isEmpty(accountId)) {
			accountId = queryMap.get("accountId");
		}
		return accountId;
	}

	/**
	 * 记录 header,body,query信息
	 * @param isGetBody 是否获取body信息
	 */
	private void logInfo( String accountId, boolean isGetBody) {
		// This line is always logged. Per-key header, query and context logs appear only when
		// security logging is on for the tenant, with sensitive keys encoded and null values
		// logged as "". The body is logged raw whenever it was read.
		log.info("OpenApiAuthContext request.accountId:" + accountId + " tenantId:" + this.tenantId);
		if(!McConfigUtil.isSecurityLogOpen(RequestContext.get().getTenantId())){
			return;
		}
		String key;
		String value;
		for (Map.Entry<String, String> item : this.headers.entrySet()) {
			key = item.getKey();
			if (StringUtil.isEmpty(key)) {
				continue;
			}
			value = item.getValue();
			if (ApiAuthLogUtil.sensitizeFieldSet.contains(item.getKey())) {
				value = value != null ? EncrypterFactory.getEncrypter().encode(value) : "";
			}
			log.info("header.key:" + key + " value:" + value);
		}
		for (Map.Entry<String, String> item : this.queryMap.entrySet()) {
			key = item.getKey();
			if (StringUtil.isEmpty(key)) {
				continue;
			}
			value = item.getValue();
			if (ApiAuthLogUtil.sensitizeFieldSet.contains(item.getKey())) {
				value = value != null ? EncrypterFactory.getEncrypter().encode(value) : "";
			}
			log.info("queryMap.key:" + key + " value:" + value);
		}
		for (Map.Entry<String, Object> item : this.contextMap.entrySet()) {
			key = item.getKey();
			if (StringUtil.isEmpty(key)) {
				continue;
			}
			Object objValue = item.getValue();
			if (ApiAuthLogUtil.sensitizeFieldSet.contains(item.getKey())) {
				objValue = objValue != null ? EncrypterFactory.getEncrypter().encode(objValue.toString()) : "";
			}
			log.info("contextMap.key:" + key + " value:" + objValue);
		}
		if (isGetBody) {
			log.info("OpenApiAuthContext request.body:" + this.body);
		}
	}


	public void addParamExt(String key, Object value) {
		paramExt.put(key, value);
	}

	public Object getParamExt(String key) {
		return paramExt.get(key);
	}

	/**
	 * True only when "errorCode" maps to a non-null value.
	 */
	public boolean isParamErrorCode() {
		if (paramExt.isEmpty()) {
			return false;
		}
		if (paramExt.get("errorCode") == null) {
			return false;
		}
		return true;
	}

	public static OpenApiAuthContext getContext() {
		return threadLocal.get();
	}

	public Map<String, String> getQueryMap() {
		return queryMap;
	}

	public Map<String, Object> getContextMap() {
		return contextMap;
	}

	public List<String> getParametersList() {
		return parametersList;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public Lang getLang() {
		return lang;
	}

	public String getQueryString() {
		return queryString;
	}

	public Account getCurrentCenter() {
		return currentCenter;
	}

	public String getIp() {
		return ip;
	}

	public String getTenantId() {
		return tenantId;
	}

	public Map<String, String> getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * 清理OpenApiAuthContext缓存的数据
	 */
	public static void close() {
		// Only contextMap and parametersList are cleared before the binding is removed. Errors are
		// logged, not thrown, so callers can run this in cleanup code.
		try {
			OpenApiAuthContext context = OpenApiAuthContext.getContext();
			if (context != null) {
				context.contextMap.clear();
				context.parametersList.clear();
				OpenApiAuthContext.threadLocal.remove();
				context = null;
			}
		} catch (Exception ex) {
			log.error("An error occurred while releasing the OpenApiAuthContext:" + ex.getMessage(),ex);
		}
	}

}
