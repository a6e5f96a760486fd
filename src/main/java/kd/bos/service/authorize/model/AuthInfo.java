/*
 * Records an auth type and app number, with setters and no getters.
 */
package kd.bos.service.authorize.model;

public class AuthInfo {
	private String authType;
	private String thirdAppNumber;

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setThirdAppNumber(String thirdAppNumber) {
		this.thirdAppNumber = thirdAppNumber;
	}
}
