/*
 * What an auth filter returns: whether it handled the request, and the result it produced.
 */
package kd.bos.auth.filter;

public class HandleResult<T> {
	private boolean handled = true;
	private T data;

	public static <T> HandleResult<T> getHandleResult(T data) {
		HandleResult<T> result = new HandleResult<>();
		result.data = data;
		return result;
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
