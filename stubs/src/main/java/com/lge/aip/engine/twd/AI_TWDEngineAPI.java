/*
 * STAND-IN for the embedded trigger word engine, a native neural engine that can't be had here.
 * It keeps only the members AI_HybridTWDEngineAPI calls. Detection is by energy, not by a model:
 * in 16-bit mono PCM, cut into frames of 200 samples, a run of frames louder than noiseThreshold
 * followed by silence counts as the trigger word, reported once per start. It still needs its
 * models, injected or read from amModelFile/netModelFile, and answers 4004 at start without them.
 */
package com.lge.aip.engine.twd;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lge.aip.engine.base.AIEngineReturn;
import com.lge.aip.engine.base.IEngineInputData;
import com.lge.aip.engine.base.IEngineListener;
import com.lge.aip.engine.base.IEngineResult;
import com.lge.aip.engine.base.ManagedAIEngineAPI;
import com.lge.aip.engine.base.ModelInjectable;
import com.lge.aip.engine.base.MonoAudioInputData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AI_TWDEngineAPI extends ManagedAIEngineAPI implements ModelInjectable {
    static final int FRAME_SAMPLES = 200;
    /** Loud frames needed before a run counts, and quiet frames that close it. */
    static final int MIN_LOUD_FRAMES = 8;
    static final int END_QUIET_FRAMES = 16;

    private AI_TWDEngineListener listener;
    private JsonObject config;
    private byte[][] models;
    private int noiseThreshold;
    private int loudRun;
    private int quietRun;
    private boolean detected;
    private byte[] carry = new byte[0];

    @Override
    public int injectModels(byte[]... values) {
        models = values;
        return 0;
    }

    @Override
    protected AIEngineCallback onCreateAIEngineCallback() {
        return new AIEngineCallback() {
            public int onCreate() {
                return 0;
            }

            public int onConfigure(String setting) {
                config = new Gson().fromJson(setting, JsonObject.class);
                noiseThreshold = config.has("noiseThreshold") ? config.get("noiseThreshold").getAsInt() : 0;
                return 0;
            }

            public int onStart() {
                if (models == null && loadModelFiles() != 0) {
                    return AIEngineReturn.LGAI_TWD_FILE_OPEN_ERROR;
                }
                loudRun = 0;
                quietRun = 0;
                detected = false;
                carry = new byte[0];
                return 0;
            }

            public int onStop() {
                return 0;
            }

            public int onDestroy() {
                return 0;
            }

            public int onSetListener(IEngineListener l) {
                listener = (AI_TWDEngineListener) l;
                return 0;
            }

            public int onControl(String controlJson, IEngineResult result) {
                return AIEngineReturn.LGAI_NOT_SUPPORTED_API;
            }

            public int onProcess(IEngineInputData data, IEngineResult result) {
                byte[] in = ((MonoAudioInputData) data).getMonoMicData();
                byte[] pcm = new byte[carry.length + in.length];
                System.arraycopy(carry, 0, pcm, 0, carry.length);
                System.arraycopy(in, 0, pcm, carry.length, in.length);
                int frameBytes = FRAME_SAMPLES * 2;
                int offset = 0;
                for (; offset + frameBytes <= pcm.length; offset += frameBytes) {
                    frame(meanLevel(pcm, offset, frameBytes));
                }
                carry = new byte[pcm.length - offset];
                System.arraycopy(pcm, offset, carry, 0, carry.length);
                return 0;
            }
        };
    }

    private int loadModelFiles() {
        try {
            models = new byte[][]{Files.readAllBytes(Paths.get(config.get("amModelFile").getAsString())),
                    Files.readAllBytes(Paths.get(config.get("netModelFile").getAsString()))};
            return 0;
        } catch (IOException | RuntimeException e) {
            return AIEngineReturn.LGAI_TWD_FILE_OPEN_ERROR;
        }
    }

    private static int meanLevel(byte[] pcm, int offset, int length) {
        long sum = 0;
        for (int i = offset; i < offset + length; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return (int) (sum / (length / 2));
    }

    private void frame(int level) {
        if (detected) {
            return;
        }
        if (level > noiseThreshold) {
            loudRun += quietRun + 1;
            quietRun = 0;
        } else if (loudRun > 0 && ++quietRun >= END_QUIET_FRAMES) {
            if (loudRun >= MIN_LOUD_FRAMES) {
                detected = true;
                if (listener != null) {
                    // the length runs from the first loud frame to this one
                    listener.onDetected(0, loudRun + quietRun, config.get("triggerWord").getAsString());
                }
            }
            loudRun = 0;
            quietRun = 0;
        }
    }
}
