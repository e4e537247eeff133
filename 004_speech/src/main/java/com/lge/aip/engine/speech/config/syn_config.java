/*
 * Bean pairing a support flag, true by default, and a version, 1 by default, with its own syn_data
 * instance nested under data. It has the same shape as asr_config but no verbose field.
 */
package com.lge.aip.engine.speech.config;

public class syn_config {
	private boolean support = true;
	private int version = 1;
	private syn_data data = new syn_data();

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public syn_data getData() {
		return data;
	}

	public void setData(syn_data data) {
		this.data = data;
	}
}
