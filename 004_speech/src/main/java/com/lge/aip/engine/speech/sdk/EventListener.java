/*
 * Callbacks through which DownChannel reports connection, messages, closure and errors.
 */
package com.lge.aip.engine.speech.sdk;

public interface EventListener {
    void onConnected(int code);
    void onMessage(String text);
    void onClosed(int code, String reason);
    void onError(int code, String message);
}
