/*
 * Reads and writes JSON through one shared Jackson ObjectMapper, which is thread-safe once
 * configured. Parse and write errors surface as IOException.
 */
package kd.bos.openapi.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static <T> T readValue(String json, Class<T> type) throws IOException {
		return mapper.readValue(json, type);
	}

	public static String toJson(Object value) throws IOException {
		return mapper.writeValueAsString(value);
	}
}
