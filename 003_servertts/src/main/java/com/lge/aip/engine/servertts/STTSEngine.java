/*
 * Exposes server text-to-speech as a managed engine: onConfigure checks the JSON config against
 * fixed sets of allowed values, parses it with Gson into an STTSConfig, and hands it to one static
 * ServerTTSClient shared by every instance. onSetListener passes the ISTTSListener to that same
 * client, and onProcess sends the input sentence to it, so audio and errors reach the caller only
 * through the listener. The allowed-value sets exist only between onCreate and onDestroy, so
 * configuring needs a prior create. onDestroy drops the shared client for all instances, and
 * onProcess rebuilds it from this instance's config and listener.
 */
package com.lge.aip.engine.servertts;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lge.aip.engine.base.AIEngineReturn;
import com.lge.aip.engine.base.IEngineInputData;
import com.lge.aip.engine.base.IEngineListener;
import com.lge.aip.engine.base.IEngineResult;
import com.lge.aip.engine.base.ManagedAIEngineAPI;

import java.util.HashSet;
import java.util.Set;

public class STTSEngine extends ManagedAIEngineAPI {
    /**
     * Allowed config values; validation compares them exactly, case included, and the client sends
     * the chosen strings as query values, except language, which is mapped to a full name first.
     */
    public static final String TTS_LANGUAGE_KOREAN = "KOR";
    public static final String TTS_LANGUAGE_ENGLISH = "ENG";
    public static final String TTS_TEXT_TYPE_PLAIN = "Plain Text";
    public static final String TTS_TEXT_TYPE_SSML = "SSML";
    public static final String TTS_VOICE_TYPE_FEMALE_1 = "Female1";
    public static final String TTS_VOICE_TYPE_MALE_1 = "Male";
    public static final String TTS_SPEED_VERY_SLOW = "VerySlow";
    public static final String TTS_SPEED_SLOW = "Slow";
    public static final String TTS_SPEED_MEDIUM = "Medium";
    public static final String TTS_SPEED_FAST = "Fast";
    public static final String TTS_SPEED_VERY_FAST = "VeryFast";
    public static final String TTS_VOLUME_1 = "Volume 1";
    public static final String TTS_VOLUME_2 = "Volume 2";
    public static final String TTS_VOLUME_3 = "Volume 3";
    public static final String TTS_VOLUME_4 = "Volume 4";
    public static final String TTS_VOLUME_5 = "Volume 5";
    public static final String TTS_VOLUME_6 = "Volume 6";
    public static final String TTS_VOLUME_7 = "Volume 7";
    public static final String TTS_VOLUME_8 = "Volume 8";
    public static final String TTS_VOLUME_9 = "Volume 9";
    public static final String TTS_VOLUME_10 = "Volume 10";
    public static final String TTS_PITCH_LOWEST = "Lowest";
    public static final String TTS_PITCH_LOW = "Low";
    public static final String TTS_PITCH_NORMAL = "Normal";
    public static final String TTS_PITCH_HIGH = "High";
    public static final String TTS_PITCH_HIGHEST = "Highest";
    public static final String TTS_FORMAT_PCM = "PCM";
    public static final String TTS_FORMAT_MP3 = "MP3";
    public static final String TTS_EFFECT_NONE = "None";
    public static final String TTS_EFFECT_ROBOTIZATION = "Robotization";
    public static final String TTS_EFFECT_ECHO = "Echo";
    /**
     * Privacy values are lowercase, unlike the other option strings, and must be sent that way to
     * pass validation.
     */
    public static final String TTS_PRIVACY_YES = "yes";
    public static final String TTS_PRIVACY_NO = "no";

    private static final String TAG = "STTS-Engine";
    /**
     * Checked by ServerTTSClient before any request: a sentence of 513 characters, or an empty
     * one, is rejected with ERR_TEXT_LENGTH_EXCEED.
     */
    public static final int MAX_TEXT_LENGTH = 512;

    /**
     * Kept so onProcess can attach it to a freshly created shared client after another instance's
     * destroy.
     */
    private ISTTSListener mListener;
    /**
     * Last config that passed validation; null until the first successful onConfigure, and a
     * rejected config leaves it unchanged.
     */
    private STTSConfig config;
    /**
     * Allowed-value sets read by checkConfigValidation; built in onCreate and set to null in
     * onDestroy.
     */
    private Set<String> languageSet;
    private Set<String> textTypeSet;
    private Set<String> voiceTypeSet;
    private Set<String> speedSet;
    private Set<String> volumeSet;
    private Set<String> pitchSet;
    private Set<String> formatSet;
    private Set<String> privacySet;
    private Set<String> effectSet;

    /**
     * Static, so every STTSEngine instance uses the same client; whichever instance configures or
     * sets a listener last decides what all instances send and where results go.
     */
    private static ServerTTSClient sSTTSClient;

    public STTSEngine() {
        super();
        Log.i(TAG, "Engine Version: " + BuildConfig.VERSION_NAME);
    }

    /**
     * Creates the shared client on first use and returns the same one until onDestroy or setClient
     * replaces it.
     */
    private static ServerTTSClient getTTSClient() {
        if (sSTTSClient == null) {
            sSTTSClient = new ServerTTSClient();
        }
        return sSTTSClient;
    }

    private void initConfigSets() {
        languageSet = new HashSet<String>();
        textTypeSet = new HashSet<String>();
        voiceTypeSet = new HashSet<String>();
        speedSet = new HashSet<String>();
        volumeSet = new HashSet<String>();
        pitchSet = new HashSet<String>();
        formatSet = new HashSet<String>();
        privacySet = new HashSet<String>();
        effectSet = new HashSet<String>();

        // language	: required
        languageSet.add(TTS_LANGUAGE_KOREAN);
        languageSet.add(TTS_LANGUAGE_ENGLISH);

        // textType	: optional
        textTypeSet.add(TTS_TEXT_TYPE_PLAIN);
        textTypeSet.add(TTS_TEXT_TYPE_SSML);

        // voice : optional
        voiceTypeSet.add(TTS_VOICE_TYPE_FEMALE_1);
        voiceTypeSet.add(TTS_VOICE_TYPE_MALE_1);

        // speed : optional
        speedSet.add(TTS_SPEED_VERY_SLOW);
        speedSet.add(TTS_SPEED_SLOW);
        speedSet.add(TTS_SPEED_MEDIUM);
        speedSet.add(TTS_SPEED_FAST);
        speedSet.add(TTS_SPEED_VERY_FAST);

        // volume : optional
        volumeSet.add(TTS_VOLUME_1);
        volumeSet.add(TTS_VOLUME_2);
        volumeSet.add(TTS_VOLUME_3);
        volumeSet.add(TTS_VOLUME_4);
        volumeSet.add(TTS_VOLUME_5);
        volumeSet.add(TTS_VOLUME_6);
        volumeSet.add(TTS_VOLUME_7);
        volumeSet.add(TTS_VOLUME_8);
        volumeSet.add(TTS_VOLUME_9);
        volumeSet.add(TTS_VOLUME_10);

        // pitch : optional
        pitchSet.add(TTS_PITCH_LOWEST);
        pitchSet.add(TTS_PITCH_LOW);
        pitchSet.add(TTS_PITCH_NORMAL);
        pitchSet.add(TTS_PITCH_HIGH);
        pitchSet.add(TTS_PITCH_HIGHEST);

        // format : optional
        formatSet.add(TTS_FORMAT_PCM);
        formatSet.add(TTS_FORMAT_MP3);

        // privacy : optional
        privacySet.add(TTS_PRIVACY_YES);
        privacySet.add(TTS_PRIVACY_NO);

        // effect : optional
        effectSet.add(TTS_EFFECT_NONE);
        effectSet.add(TTS_EFFECT_ROBOTIZATION);
        effectSet.add(TTS_EFFECT_ECHO);
    }

    /**
     * With the sets null, a later configure throws inside checkConfigValidation's try block and
     * gets the missing-key code.
     */
    private void clearConfigSets() {
        languageSet = null;
        textTypeSet = null;
        voiceTypeSet = null;
        speedSet = null;
        volumeSet = null;
        pitchSet = null;
        formatSet = null;
        privacySet = null;
        effectSet = null;
    }

    @Override
    protected ManagedAIEngineAPI.AIEngineCallback onCreateAIEngineCallback() {
        return new AIEngineCallback() {
            @Override
            public int onCreate() {
                // Creates the shared client now so configure and setListener have one to fill.
                getTTSClient();
                initConfigSets();
                return 0;
            }

            @Override
            public int onConfigure(String jsonConfig) {
                // Validation runs before parsing, so a rejected JSON never replaces the config
                // already in use.
                int checkResult = checkConfigValidation(jsonConfig);
                if (checkResult != 0) {
                    return checkResult;
                }

                // Gson runs the field initializers first, so keys absent from the JSON keep
                // STTSConfig's defaults.
                config = new Gson().fromJson(jsonConfig, new TypeToken<STTSConfig>() {
                }.getType());
                if (config != null) {
                    getTTSClient().setConfig(config);
                }

                return 0;
            }

            @Override
            public int onStart() {
                return 0;
            }

            @Override
            public int onStop() {
                return 0;
            }

            @Override
            public int onDestroy() {
                // Clears the client for every instance, not only this one; the next getTTSClient
                // call builds an empty client with no config or listener.
                sSTTSClient = null;
                clearConfigSets();
                return 0;
            }

            @Override
            public int onSetListener(IEngineListener listener) {
                if (listener == null) {
                    Log.d(TAG, "Listener is null");
                    return AIEngineReturn.LGAI_STTS_EMPTY_LISTENER;
                }

                // The cast throws ClassCastException for a listener that is not an ISTTSListener;
                // the listener is stored here and on the shared client.
                mListener = (ISTTSListener) listener;
                getTTSClient().setListener(mListener);
                return 0;
            }

            @Override
            public int onControl(String jsonControl, IEngineResult result) {
                // Control commands are not supported; this code is returned for any input.
                return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
            }

            @Override
            public int onProcess(IEngineInputData input, IEngineResult result) {
                // Blocks until the whole download finishes. Audio and errors arrive only through
                // the listener, so this always returns 0. Input must be an STTSInput. When another
                // instance's destroy has cleared the shared client, a new one gets this engine's
                // config and listener.
                if (sSTTSClient == null) {
                    getTTSClient().setConfig(config);
                    getTTSClient().setListener(mListener);
                }
                getTTSClient().getVoice(((STTSInput) input).getSentence());
                return 0;
            }
        };
    }


    /**
     * A key whose value is JSON null counts as missing, the same as an absent key.
     */
    private boolean hasMember(JsonObject jsonObj, String memberName) {
        return (jsonObj.has(memberName) && !jsonObj.get(memberName).isJsonNull());
    }

    /**
     * Returns 0 when the JSON is usable, the missing-key code when language, authentication or
     * serverUrl is absent or null, and the invalid-range code when a present value is not in its
     * set. Checks run in a fixed order and stop at the first failure. For example
     * {"language":"ENG","authentication":"k","serverUrl":"h","speed":"Quick"} passes the required
     * keys and fails at speed with the invalid-range code.
     */
    private int checkConfigValidation(String jsonConfig) {
        int ret = 0;
        try {
            JsonElement member = null;
            // Input that is not a JSON object, or is not valid JSON, throws here and ends in the
            // catch block with the missing-key code, not a parse-specific one.
            JsonObject configObject = new JsonParser().parse(jsonConfig).getAsJsonObject();

            // language	: required
            String key = "language";
            if (!hasMember(configObject, key)) {
                Log.e(TAG, key + " key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }
            member = configObject.get(key);

            // A number gives its text, such as 5 becoming "5", which then fails the range check; a
            // nested object throws and is caught as a missing key.
            String language = member.getAsString();
            if (!(languageSet.contains(language))) {
                Log.e(TAG, key + " key/value invalid range");
                return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
            }

            // authentication : required
            key = "authentication";
            // Only presence is checked; any non-null value passes, including an empty string.
            if (!hasMember(configObject, key)) {
                Log.e(TAG, key + " key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            // serverUrl : required
            key = "serverUrl";
            if (!hasMember(configObject, key)) {
                Log.e(TAG, key + " key/value is null or empty");
                return AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            }

            // textType	: optional
            key = "textType";
            // Each optional key below follows the same pattern: absent or null only logs a warning
            // and keeps the default, while a present value outside its set fails the whole config.
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String textType = member.getAsString();
                if (!(textTypeSet.contains(textType))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // voice : optional
            key = "voice";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String voice = member.getAsString();
                if (!(voiceTypeSet.contains(voice))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // speed : optional
            key = "speed";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String speed = member.getAsString();
                if (!(speedSet.contains(speed))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // volume : optional
            key = "volume";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String volume = member.getAsString();
                if (!(volumeSet.contains(volume))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // pitch : optional
            key = "pitch";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String pitch = member.getAsString();
                if (!(pitchSet.contains(pitch))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // format : optional
            key = "format";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String format = member.getAsString();
                if (!(formatSet.contains(format))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // privacy : optional
            key = "privacy";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String privacy = member.getAsString();
                if (!(privacySet.contains(privacy))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

            // effect : optional
            key = "effect";
            if (!hasMember(configObject, key)) {
                Log.w(TAG, key + " key/value is empty. Use default value");
            } else {
                member = configObject.get(key);
                String effect = member.getAsString();
                if (!(effectSet.contains(effect))) {
                    Log.e(TAG, key + " key/value invalid range");
                    return AIEngineReturn.LGAI_ERROR_CONFIG_INVALID_RANGE;
                }
            }

        } catch (Exception e) {
            ret = AIEngineReturn.LGAI_ERROR_CONFIG_MISSING_KEY;
            Log.e(TAG, "Config key/value read exception");
            e.printStackTrace();
        }
        return ret;
    }

    public int create() {
        return super.create();
    }

    public int configure(String jsonConfig) {
        return super.configure(jsonConfig);
    }

    public int setListener(IEngineListener listener) {
        return super.setListener(listener);
    }

    @Override
    public int start() {
        return super.start();
    }

    @Override
    public int process(IEngineInputData inputData, IEngineResult result) {
        return super.process(inputData, result);
    }

    /**
     * Returns directly without calling the base class, so a control request never reaches
     * onControl.
     */
    public int control(String control, IEngineResult result) {
        Log.d(TAG, "STTSEngine control does nothing");
        return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
    }

    @Override
    public int stop() {
        return super.stop();
    }

    @Override
    public int destroy() {
        return super.destroy();
    }

    /**
     * Replaces the client for every instance; the client set here keeps its own config and
     * listener until onConfigure, onSetListener or onProcess updates them.
     */
    static void setClient(ServerTTSClient client) {
        sSTTSClient = client;
    }
}
