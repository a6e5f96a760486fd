/*
 * Data of a successful auth, sent as ApiCommonResult data; for the agent user the gateway test
 * expects thirdId 501, agentUserId 1001, thirdAppNumber erp, accountId 100.
 */
package kd.bos.service.authorize.model;

public class AuthResult {
	private Long thirdId;
	private Long agentUserId;
	private String thirdAppNumber;
	private String accountId;
	/**
	 * In the test it is 6, the EXTEND code of AuthTypeEnum.
	 */
	private String authType;

	public Long getThirdId() {
		return thirdId;
	}

	public void setThirdId(Long thirdId) {
		this.thirdId = thirdId;
	}

	public Long getAgentUserId() {
		return agentUserId;
	}

	public void setAgentUserId(Long agentUserId) {
		this.agentUserId = agentUserId;
	}

	public String getThirdAppNumber() {
		return thirdAppNumber;
	}

	public void setThirdAppNumber(String thirdAppNumber) {
		this.thirdAppNumber = thirdAppNumber;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
}
