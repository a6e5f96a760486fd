/*
 * Stand-in for the platform's data center lookup: the accounts of stubs/platform.json, null when
 * unknown.
 */
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;
import kd.bos.stubs.Platform;

public class AccountUtils {

	public static Account getAccountById(String accountId) {
		String tenantId = Platform.text("accounts", accountId);
		return tenantId == null ? null : new Account(accountId, tenantId);
	}
}
