/*
 * Stand-in for the platform's data: reads stubs/platform.json, or the file that the system property
 * platform.json names.
 */
package kd.bos.stubs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Platform {
	private static JsonNode data;

	public static synchronized JsonNode data() {
		if (data == null) {
			try {
				data = new ObjectMapper().readTree(new File(System.getProperty("platform.json", "stubs/platform.json")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return data;
	}

	/**
	 * The text under that path, or null.
	 */
	public static String text(String... path) {
		JsonNode node = data();
		for (String name : path) {
			node = node.path(name);
		}
		return node.isValueNode() ? node.asText() : null;
	}

	/**
	 * Whether the list holds that text.
	 */
	public static boolean contains(JsonNode list, String text) {
		for (JsonNode item : list) {
			if (item.asText().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The app of that account whose field has that value, or null.
	 */
	static JsonNode app(String field, String value, String accountId) {
		for (JsonNode app : data().path("apps").path(accountId)) {
			if (app.path(field).asText().equals(value)) {
				return app;
			}
		}
		return null;
	}
}
