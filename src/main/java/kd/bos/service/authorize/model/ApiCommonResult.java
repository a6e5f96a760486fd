/*
 * Body of an auth response, which the test expects serialized as status, errorCode, message and
 * data in that order.
 */
package kd.bos.service.authorize.model;

public class ApiCommonResult<T> {
	private boolean status;
	private String errorCode;
	private String message;
	private T data;

	/**
	 * Success means errorCode "0" and a null message.
	 */
	public static <T> ApiCommonResult<T> getSuccessResult(T data) {
		ApiCommonResult<T> result = new ApiCommonResult<>();
		result.status = true;
		result.errorCode = "0";
		result.data = data;
		return result;
	}

	/**
	 * status stays false and data null. OpenApiExceptionUtil parses errorCode with
	 * Integer.parseInt as the response status, so codes here are numbers such as "401".
	 */
	public static <T> ApiCommonResult<T> getFailResult(String errorCode, String message) {
		ApiCommonResult<T> result = new ApiCommonResult<>();
		result.errorCode = errorCode;
		result.message = message;
		return result;
	}

	public boolean getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
