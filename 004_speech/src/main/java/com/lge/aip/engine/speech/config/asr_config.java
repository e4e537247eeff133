/*
 * Bean of ASR switches: support on, version 1 and verbose off, with its own asr_data instance
 * holding default values nested under data. setData replaces that whole nested object instead of
 * editing it.
 */
package com.lge.aip.engine.speech.config;

public class asr_config {
	private boolean support = true;
	private int version = 1;
	private boolean verbose = false;
	private asr_data data = new asr_data();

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

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public asr_data getData() {
		return data;
	}

	public void setData(asr_data data) {
		this.data = data;
	}
}
