package com.lge.aip.engine.speech.config;

/**
 * Message slot of a listening session; the session keeps no content in it.
 */
public class Message {
}
