/*
 * Holds the synthesis settings that Gson fills from the configure JSON under the SerializedName
 * keys, and that ServerTTSClient reads to build its request. Keys left out of the JSON keep the
 * defaults set here; language, serverUrl and authentication have no default and stay null until
 * set. Values are plain strings matching STTSEngine's constants, and this class checks none of
 * them because STTSEngine validates the JSON before parsing it. A key given as an explicit JSON
 * null passes validation as if absent, but Gson then stores null here, and the client leaves that
 * query parameter out.
 */
package com.lge.aip.engine.servertts;

import com.google.gson.annotations.SerializedName;

class STTSConfig {
    @SerializedName("language") private String mLanguage;

    /**
     * Plain text is the default; the client adds a text-type parameter only when this equals the
     * SSML constant, so the plain value is never sent.
     */
    @SerializedName("textType") private String mTextType = STTSEngine.TTS_TEXT_TYPE_PLAIN;

    @SerializedName("voice") private String mVoiceType = STTSEngine.TTS_VOICE_TYPE_FEMALE_1;

    @SerializedName("speed") private String mSpeed = STTSEngine.TTS_SPEED_MEDIUM;

    @SerializedName("volume") private String mVolume = STTSEngine.TTS_VOLUME_5;

    @SerializedName("pitch") private String mPitch = STTSEngine.TTS_PITCH_NORMAL;

    @SerializedName("format") private String mFormat = STTSEngine.TTS_FORMAT_PCM;

    @SerializedName("effect") private String mEffect = STTSEngine.TTS_EFFECT_NONE;

    @SerializedName("privacy") private String mPrivacy = STTSEngine.TTS_PRIVACY_NO;

    /**
     * Used unchanged as the URL authority by the client, so it may hold a host with a port but no
     * scheme or path.
     */
    @SerializedName("serverUrl") private String mServerUrl;

    /**
     * Filled from the JSON key "authentication" and sent as the "key" query parameter on every
     * request; validation checks only that it is present and not null.
     */
    @SerializedName("authentication") private String mKeyValue;

    @Override
    public String toString() {
        return "STTSConfig{" +
                ", mLanguage='" + mLanguage + '\'' +
                ", mTextType='" + mTextType + '\'' +
                ", mVoiceType='" + mVoiceType + '\'' +
                ", mSpeed='" + mSpeed + '\'' +
                ", mVolume='" + mVolume + '\'' +
                ", mPitch='" + mPitch + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mEffect='" + mEffect + '\'' +
                ", mPrivacy='" + mPrivacy + '\'' +
                ", mServerUrl='" + mServerUrl + '\'' +
                ", keyValue='" + mKeyValue + '\'' +
                '}';
    }


    String getLanguage() {
        return mLanguage;
    }

    void setLanguage(String language) {
        this.mLanguage = language;
    }

    String getTextType() {
        return mTextType;
    }

    void setTextType(String textType) {
        this.mTextType = textType;
    }

    String getVoiceType() {
        return mVoiceType;
    }

    void setVoiceType(String voiceType) {
        this.mVoiceType = voiceType;
    }

    String getSpeed() {
        return mSpeed;
    }

    void setSpeed(String speed) {
        this.mSpeed = speed;
    }

    String getVolume() {
        return mVolume;
    }

    void setVolume(String volume) {
        this.mVolume = volume;
    }

    String getPitch() {
        return mPitch;
    }

    void setPitch(String pitch) {
        this.mPitch = pitch;
    }

    public String getFormat() {
        return mFormat;
    }

    void setFormat(String format) {
        this.mFormat = format;
    }

    String getEffect() {
        return mEffect;
    }

    void setEffect(String effect) {
        this.mEffect = effect;
    }

    String getPrivacy() {
        return mPrivacy;
    }

    void setPrivacy(String privacy) {
        this.mPrivacy = privacy;
    }

    /**
     * Returns the serverUrl value; the client copies it once in setConfig, so a later
     * setServerAddress does not reach a client that was already configured.
     */
    String getServerAddress() {
        return mServerUrl;
    }

    void setServerAddress(String address) {
        this.mServerUrl = address;
    }

    String getKeyValue() {
        return mKeyValue;
    }

    void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }
}
