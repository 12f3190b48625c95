/*
 * Null-tolerant helpers for reading org.json data: getString either parses a raw string or takes
 * an object, and returns null for null input or a logged parse error; getSection returns a nested
 * object or null.
 */
package com.veldavex.sdk.network.parser;

import com.veldavex.sdk.util.Logger;

import org.json.JSONObject;

public class JsonParser {

	public String getString(final String responseJson, final String jsonKey) {
		if (responseJson != null) {
			try {
				JSONObject jsonObject = new JSONObject(responseJson);

				return getString(jsonObject, jsonKey);

			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return null;
	}
	
	public String getString(final JSONObject responseJson, final String jsonKey) {
		if (responseJson != null) {
			try {
				// optString gives an empty string, not null, when the key is absent.
				return responseJson.optString(jsonKey);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return null;
	}

	public JSONObject getSection(final JSONObject json, final String sectionKey) {
		if (json == null)
			return null;
		return json.optJSONObject(sectionKey);
	}

}
