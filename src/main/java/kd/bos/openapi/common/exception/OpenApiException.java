/*
 * Unchecked exception that carries an ApiErrorCode, whose HTTP status string getCode returns to
 * the error handling.
 */
package kd.bos.openapi.common.exception;

import kd.bos.openapi.common.constant.ApiErrorCode;

public class OpenApiException extends RuntimeException {
	private final ApiErrorCode errorCode;

	/**
	 * A Throwable among args becomes the cause.
	 */
	public OpenApiException(ApiErrorCode errorCode, String message, Object... args) {
		super(message);
		this.errorCode = errorCode;
		for (Object arg : args) {
			if (arg instanceof Throwable) {
				initCause((Throwable) arg);
				// initCause may be called only once, so only the first Throwable in args is taken.
				break;
			}
		}
	}

	public String getCode() {
		return errorCode.getStatusCode();
	}
}
