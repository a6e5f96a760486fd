/*
 * Error kinds of the open API, each mapped to the HTTP status string that OpenApiException.getCode
 * returns.
 */
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
	Data_Invalid("400"), HTTP_BAD_REQUEST("400"), HTTP_UNAUTHORIZED("401"), PLUGIN_ERROR("500");

	private final String statusCode;

	ApiErrorCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusCode() {
		return statusCode;
	}
}
