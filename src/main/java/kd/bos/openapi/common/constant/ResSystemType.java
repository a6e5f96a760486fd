/*
 * Two resource system identifiers, each exposing its string form through getType.
 */
package kd.bos.openapi.common.constant;

public enum ResSystemType {
	KCF("bos-openapi-kcf"), BASE("bos-openapi-base");

	private final String type;

	ResSystemType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
