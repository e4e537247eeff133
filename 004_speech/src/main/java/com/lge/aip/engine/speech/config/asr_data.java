/*
 * Bean of ASR audio and endpoint settings whose field names match the snake_case keys Gson writes
 * by reflection; n_best alone carries @SerializedName, with the same name. The defaults describe
 * 16000 Hz mono pcm audio in ko-KR with server-side endpoint detection, final results only and a
 * pcm dump enabled.
 */
package com.lge.aip.engine.speech.config;

import com.google.gson.annotations.SerializedName;

public class asr_data {
	private String engine = "lgasr";
	private int rate = 16000;
	private String codec = "pcm";
	private String language = "ko-KR";
	private String epd = "server";
	/**
	 * channels, pcm_dump and keyword_reject are boxed, so their setters (except setKeywordReject)
	 * can store null, while the primitive fields always hold a value.
	 */
	private Integer channels = 1;           // defaults to 1(mono)
	private Boolean pcm_dump = true;      // defaults to true
	private boolean partial = false;
	private int epd_max_pause = 1;


	private Boolean keyword_reject = false;// defaults to false
	private boolean epd_eng_off = true;
	private int epd_skip_bytes = 0;
    @SerializedName("n_best")
	private int n_best = 1;
    private String nr = "off";

	private Boolean developerOption = false;
	private Boolean need_kwd_result = false;

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

	/**
	 * Writes epd_skip_bytes, which this class offers no getter for.
	 */
	public void setEpdSkipBytes(int epdSkipBytes){
		this.epd_skip_bytes = epdSkipBytes;
	}

	/**
	 * Takes a primitive and autoboxes it into the Boolean field, so this setter never stores null.
	 */
	public void setKeywordReject(boolean flag_keyword_reject){
		this.keyword_reject = flag_keyword_reject;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getEpd() {
		return epd;
	}

	public void setEpd(String epd) {
		this.epd = epd;
	}

	public Integer getChannels() {
		return channels;
	}

	public void setChannels(Integer channels) {
		this.channels = channels;
	}

	public Boolean getPcm_dump() {
		return pcm_dump;
	}

	public void setPcm_dump(Boolean pcm_dump) {
		this.pcm_dump = pcm_dump;
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	public int getEpd_max_pause() {
		return epd_max_pause;
	}

	public void setEpd_max_pause(int epd_max_pause) {
		this.epd_max_pause = epd_max_pause;
	}

}
