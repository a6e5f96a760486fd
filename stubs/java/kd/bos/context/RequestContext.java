/*
 * Stand-in for the platform's request context: the default account of stubs/platform.json and its
 * tenant.
 */
package kd.bos.context;

import kd.bos.stubs.Platform;

public class RequestContext {
	private final String accountId = Platform.text("defaultAccount");

	public static RequestContext get() {
		return new RequestContext();
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return Platform.text("accounts", accountId);
	}
}
