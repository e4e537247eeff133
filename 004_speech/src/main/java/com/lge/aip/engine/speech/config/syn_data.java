package com.lge.aip.engine.speech.config;

/**
 * Default "data" object of syn_config; the keys of the engine's syn config are merged into it.
 */
public class syn_data {
}
