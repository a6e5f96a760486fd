/*
 * Auth type codes; isValid accepts only 1, 2, 5 or 6, so 3, 4 or null give false.
 */
package kd.bos.service.authorize.model;

public enum AuthTypeEnum {
	TOKEN("1"), SIGNATURE("2"), DIGEST_SIGNATURE("5"), EXTEND("6");

	private final String code;

	AuthTypeEnum(String code) {
		this.code = code;
	}

	public static boolean isValid(String code) {
		for (AuthTypeEnum type : values()) {
			if (type.code.equals(code)) {
				return true;
			}
		}
		return false;
	}
}
