/*
 * Stand-in for the platform's languages: the first tag of an Accept-Language value, zh_CN when unknown.
 */
package kd.bos.lang;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang from(String value) {
		String tag = value.split("[,;]")[0].trim().replace('-', '_');
		for (Lang lang : values()) {
			if (lang.name().equalsIgnoreCase(tag)) {
				return lang;
			}
		}
		return zh_CN;
	}
}
