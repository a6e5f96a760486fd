/*
 * The request as an auth plugin sees it.
 */
package kd.bos.openapi.security.model;

import java.util.Map;

public class ApiAuthCustomRequestDto {
	/**
	 * In the test, lookups ignore case, so the header OpenApiAuth is found as openapiauth.
	 */
	private final Map<String, String> headers;
	/**
	 * The raw body as read; the test shows each line ending in CRLF, so {"k":"v"} arrives as
	 * {"k":"v"}\r\n.
	 */
	private final String body;
	/**
	 * One value per key; in the test a repeated key keeps its last value.
	 */
	private final Map<String, String> queryMap;
	private final String queryString;
	/**
	 * The API path without the /kapi prefix, as the test shows: /kapi/v2/bill gives /v2/bill.
	 */
	private final String url;
	/**
	 * accountId, tenantId, ip and bodyMap are not set by the constructor and stay null until their
	 * setters run.
	 */
	private String accountId;
	private String tenantId;
	private String ip;
	/**
	 * The body parsed as a JSON object; the test leaves it null for the array [1].
	 */
	private Map<String, Object> bodyMap;

	public ApiAuthCustomRequestDto(Map<String, String> headers, String body, Map<String, String> queryMap,
			String queryString, String url) {
		this.headers = headers;
		this.body = body;
		this.queryMap = queryMap;
		this.queryString = queryString;
		this.url = url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public Map<String, String> getQueryMap() {
		return queryMap;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getUrl() {
		return url;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Map<String, Object> getBodyMap() {
		return bodyMap;
	}

	public void setBodyMap(Map<String, Object> bodyMap) {
		this.bodyMap = bodyMap;
	}
}
