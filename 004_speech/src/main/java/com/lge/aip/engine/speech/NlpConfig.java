/*
 * Plain holder of NLP request fields plus an inner Config with the NLP version, and no behavior.
 */
package com.lge.aip.engine.speech;

class NlpConfig {
	String deviceId;
	String deviceTime;
	String country;
	String language;
	String timeZone;
	String inputType;
	String function;
	Config config;

	class Config {
		String nlpVersion;
	}
}
