/*
 * Builds and reads JSON strings for NLP settings with org.json. One method wraps caller data in an
 * envelope that adds support, verbose and version fields. The other methods pull a nested object
 * or a string value out of a config string by key. Each method returns null instead of throwing
 * when its input is missing or malformed, and logs JSON failures.
 */
package com.lge.aip.engine.speech;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class NlpClient {
	private static final String TAG = "NlpClient";

	/**
	 * A null input gives an empty data object, so "{"a":1}" becomes
	 * {"data":{"a":1},"support":true,"verbose":true,"version":1} and null becomes the same with
	 * "data":{}. Malformed input returns null.
	 */
	static String buildNlpConfigData(String jsonData) {
		JSONObject nlpConfig = null;

		try {
			JSONObject dataObj = jsonData != null ? new JSONObject(jsonData) : new JSONObject();

			nlpConfig = new JSONObject();

			nlpConfig.put("data", dataObj);							//json data
			nlpConfig.put("support", true);							//true
			nlpConfig.put("verbose", true);							//true
			nlpConfig.put("version", 1);							//1
		} catch (JSONException e) {
			Log.w(TAG, "exception during building NLP JSON config", e);
			nlpConfig = null;
		}

		return nlpConfig != null ? nlpConfig.toString() : null;
	}

	static String extractNlpConfig(String jsonConfig) {
		return extractConfig(jsonConfig, "nlp_config");
	}

	static String extractConfig(String jsonConfig, String key) {
		// The substring check is only a quick filter: a key that appears inside some value still
		// passes, then getJSONObject throws and the result stays null.
		if (jsonConfig == null || !jsonConfig.contains(key)) {
			Log.d(TAG, "extractConfig: " + key + " is empty");
			return null;
		}

		String result = null;
		try {
			JSONObject nlpJsonObject = new JSONObject(jsonConfig).getJSONObject(key);

			result = nlpJsonObject.toString();
		} catch (JSONException e) {
			Log.w(TAG, "exception on extractConfig(" + key + ") " + e.getMessage());
		} catch (NullPointerException npe) {
			//do nothing
		}

		return result;
	}

	/**
	 * getString throws when the key is absent, so a missing key comes back as null after a logged
	 * warning.
	 */
	static String extractValueFromJsonConfig(String jsonConfig, String key) {
		if (jsonConfig == null) {
			return null;
		}
		String value = null;
		try {
			JSONObject nlpConfig = new JSONObject(jsonConfig);
			value = nlpConfig.getString(key);
		} catch (JSONException e) {
			Log.w(TAG, "exception on extractValueFromJsonConfig", e);
		}

		return value;
	}


}
