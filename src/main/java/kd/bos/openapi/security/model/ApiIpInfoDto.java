/*
 * Input to ApiGateService.checkIP, which may refuse the call. It holds the caller's IP, a thirdId
 * and the account, each null until set.
 */
package kd.bos.openapi.security.model;

public class ApiIpInfoDto {
	private String ip;
	private Long thirdId;
	private String accountId;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Long getThirdId() {
		return thirdId;
	}

	public void setThirdId(Long thirdId) {
		this.thirdId = thirdId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
