package com.lge.aip.engine.speech;

import android.os.Bundle;

import com.lge.aip.engine.base.IEngineListener;

/**
 * Callbacks for one speech recognition session. onError passes one of the ERROR_ values below as
 * error_code. The values are not a contiguous range (there is no 5), so match against the named
 * constants. onBufferReceived hands over raw PCM so the app can give feedback on captured audio,
 * and onRmsChanged reports the input level in decibels.
 */
public interface AI_ASREngineListener extends IEngineListener {
    /**
     * Network operation timed out.
     */
    int ERROR_NETWORK_TIMEOUT = 1;

    /**
     * Other network related errors.
     */
    int ERROR_NETWORK = 2;

    /**
     * Audio recording error.
     */
    int ERROR_AUDIO = 3;

    /**
     * Server sends error status.
     */
    int ERROR_SERVER = 4;

    /**
     * No speech input
     */
    int ERROR_SPEECH_TIMEOUT = 6;

    /**
     * No recognition result matched.
     */
    int ERROR_NO_RESULT = 7;

    /**
     * Speech Recognizer has canceled
     */
    int ERROR_CANCELED = 9;

    /**
     * Speech Recognizer is stopping
     */
    int ERROR_STOPPING = 8;

    /**
     * Called by the engine when the Voice Recognition Engine is ready for speech.
     */
    void onReadyForSpeech();

    /**
     * Called by the engine when the Voice Recognition Engine has detected the beginning of speech.
     */
    void onBeginningOfSpeech();

    /**
     * Called by the engine when Voice Recognition Engine has detected the end of the user's speech.
     */
    void onEndOfSpeech();

    /**
     * Called by the engine at the end of Voice Recognition Engine with the list of recognition results.
     *
     * @param results the recognition results
     */
    void onResults(Bundle results);

    /**
     * Called by the engine at the end of Voice Recognition Engine with the list of recognition results.
     *
     * @param results the recognition results
     */
    void onAsrResults(Bundle results);

    /**
     * Called by the engine at the end of Voice Recognition Engine with the list of recognition results.
     *
     * @param results the keyword recognition results
     */
    void onKeywordResults(Bundle results);

    /**
     * Called by the engine when the Voice Recognition Engine has detected an error.
     *
     * @param error_code an error code
     * @param message    error message
     */
    void onError(int error_code, String message);

    /**
     * The sound level in the input sound has changed.
     *
     * @param rmsdB  The new RMS value in decibels
     */
    void onRmsChanged(float rmsdB);

    /**
     * More sound has been received.
     * The purpose of this function is to allow giving feedback to the user regarding the captured audio.
     *
     * @param buffer  The buffer of Pcm data
     */
    void onBufferReceived(byte[] buffer);

}
